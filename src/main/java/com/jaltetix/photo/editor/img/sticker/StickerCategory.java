package com.jaltetix.photo.editor.img.sticker;

/**
 * One remote sticker category of ConfigV2.json. Its images are
 * baseUrl + category + "/" + category + "_" + N + ".png" for N from start to end, N padded to two
 * digits when bit is 2, else three.
 */
public class StickerCategory {
    private String category;
    private String baseUrl;
    private int start;
    private int end;
    private int bit;

    public StickerCategory() {
    }

    public String getCategory() {
        return category;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getBit() {
        return bit;
    }
}
