package com.jaltetix.crop.config;

/**
 * How the image is first placed in the crop view.
 */
public enum ImagePosition {
    CENTER_INSIDE, CENTER_CROP
}
