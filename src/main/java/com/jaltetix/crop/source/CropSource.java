package com.jaltetix.crop.source;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One crop request: the source bitmap and the region of bitmap pixels the crop frame covers.
 */
public class CropSource {

    private final Bitmap bitmap;
    private final Rect region = new Rect();

    /**
     * @param imageMatrix maps bitmap pixels to the view, as the image is drawn
     * @param cropRect the crop frame in view coordinates
     */
    public CropSource(Bitmap bitmap, Matrix imageMatrix, RectF cropRect) {
        this.bitmap = bitmap;
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF mapped = new RectF(cropRect);
        inverse.mapRect(mapped);
        mapped.round(region);
        // The frame stays inside the image, so this only trims rounding.
        region.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap applyCropTo(Bitmap src) {
        return Bitmap.createBitmap(src, region.left, region.top, region.width(), region.height());
    }
}
