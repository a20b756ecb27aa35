package com.jaltetix.crop.mask;

import android.graphics.Bitmap;

import com.jaltetix.crop.source.CropSource;

/**
 * Turns the cut-out region into the final bitmap.
 */
public interface Mask {
    /**
     * Returns the masked bitmap, or the input itself when nothing has to change.
     */
    Bitmap applyTo(Bitmap bitmap, CropSource cropSource);
}
