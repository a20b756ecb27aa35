package com.jaltetix.photo.editor.img.text.font;

import android.graphics.Typeface;

import com.jaltetix.photo.editor.StickerApp;

/**
 * A font file of the assets; the typeface is created on first use and kept.
 */
public class FontItem {
    private final String name;
    private final String assetPath;
    private Typeface typeface;

    public FontItem(String name, String assetPath) {
        this.name = name;
        this.assetPath = assetPath;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(StickerApp.getInstance().getAssets(), assetPath);
        }
        return typeface;
    }
}
