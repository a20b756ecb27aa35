package com.jaltetix.photo.editor.img.text.font;

import com.jaltetix.photo.editor.StickerApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the fonts of the assets' fonts folder.
 */
public class FontScanner {
    private static final String FONT_DIR = "fonts";

    /**
     * The .ttf and .otf files of assets/fonts, named without the extension. Fonts that fail to
     * load are skipped; the list is empty, never null, when there are none.
     */
    public static List<FontItem> scanFonts() {
        List<FontItem> fonts = new ArrayList<>();
        String[] files;
        try {
            files = StickerApp.getInstance().getAssets().list(FONT_DIR);
        } catch (IOException e) {
            return fonts;
        }
        if (files == null) {
            return fonts;
        }
        for (String file : files) {
            String lower = file.toLowerCase();
            if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                continue;
            }
            FontItem font = new FontItem(file.substring(0, file.length() - 4), FONT_DIR + "/" + file);
            try {
                font.getTypeface();
            } catch (RuntimeException e) {
                continue;
            }
            fonts.add(font);
        }
        return fonts;
    }
}
