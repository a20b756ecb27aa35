package com.jaltetix.crop;

/**
 * Width to height proportion the crop frame is held to.
 */
public class AspectRatio {

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getRatio() {
        return width * 1f / height;
    }
}
