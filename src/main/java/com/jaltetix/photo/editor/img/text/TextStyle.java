/*
 * Holds a text sticker's mutable style as public fields, which TextDrawLayout's setters write
 * before rebuilding the sticker bitmap, and loads the fill image named by imageResId.
 */
package com.jaltetix.photo.editor.img.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jaltetix.photo.editor.StickerApp;

public class TextStyle {
    public boolean useImage = false;
    public boolean stretchImage = false;

    public float lineSpacing = 3;
    public boolean shadowEnabled = false;
    public int shadowColor = Color.BLACK;
    public float shadowOffset = 0;
    public int strokeColor = Color.BLACK;
    public float strokeSize = 0;
    public int opacity = 255;
    public int textColor = Color.WHITE;
    public float textSize = 8;

    public String defaultText = "tap to edit";
    public int imageResId = -1;

    private Bitmap loadBitmap(int resId) {
        try {
            return BitmapFactory.decodeResource(StickerApp.getInstance().getResources(), resId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the resource again on each call with no caching; any exception, such as one from an
     * id that names no resource, yields null.
     */
    public Bitmap getBitmap() {
        return loadBitmap(this.imageResId);
    }
}
