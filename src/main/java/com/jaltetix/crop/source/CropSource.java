package com.jaltetix.crop.source;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One crop request: the source bitmap, the crop frame on screen and the region of bitmap pixels
 * it covers.
 */
public class CropSource {

    private final Bitmap bitmap;
    private final RectF cropRect;
    private final Rect region = new Rect();

    /**
     * @param imageMatrix maps bitmap pixels to the view, as the image is drawn
     * @param cropRect the crop frame in view coordinates
     */
    public CropSource(Bitmap bitmap, Matrix imageMatrix, RectF cropRect) {
        this.bitmap = bitmap;
        this.cropRect = new RectF(cropRect);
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

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * The cut-out region in bitmap pixels; its size is the output size.
     */
    public Rect getRegion() {
        return region;
    }

    public Bitmap applyCropTo(Bitmap src) {
        return Bitmap.createBitmap(src, region.left, region.top, region.width(), region.height());
    }
}
