/*
 * Rectangular crop shape: clears the frame rectangle from the dim layer, strokes it, and adds grid
 * and corner handles when the config asks.
 */
package com.jaltetix.crop.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.source.CropSource;

/**
 * Rectangular frame; the cut-out region is the result as it is.
 */
public class RectMask extends MaskEffect {

    public RectMask(CropConfig config) {
        super(config);
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF cropRect, Paint paint) {
        // Grid first so the corner handles draw over its lines.
        drawGrid(canvas, cropRect, paint);
        drawCorners(canvas, cropRect, paint);
    }

    @Override
    protected void drawBorder(Canvas canvas, RectF cropRect, Paint paint) {
        canvas.drawRect(cropRect, paint);
    }

    @Override
    protected void drawUnderlay(Canvas canvas, RectF cropRect, Paint paint) {
        canvas.drawRect(cropRect, paint);
    }

    @Override
    public Mask createMask() {
        return new Mask() {
            @Override
            public Bitmap applyTo(Bitmap bitmap, CropSource cropSource) {
                // Returning the input makes no copy; the rectangle cut by CropSource is already
                // the result.
                return bitmap;
            }
        };
    }
}
