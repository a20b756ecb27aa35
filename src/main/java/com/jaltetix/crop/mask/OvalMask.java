/*
 * Oval crop shape: the frame's inscribed ellipse is cleared from the dim layer and stroked as the
 * border, with corner handles but no grid.
 */
package com.jaltetix.crop.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.source.CropSource;

/**
 * Ellipse inscribed in the crop frame; the result is transparent outside it.
 */
public class OvalMask extends MaskEffect {

    public OvalMask(CropConfig config) {
        super(config);
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF cropRect, Paint paint) {
        drawCorners(canvas, cropRect, paint);
    }

    @Override
    protected void drawBorder(Canvas canvas, RectF cropRect, Paint paint) {
        canvas.drawOval(cropRect, paint);
    }

    @Override
    protected void drawUnderlay(Canvas canvas, RectF cropRect, Paint paint) {
        // Drawn with the clearing paint, so the dim layer stays only outside the ellipse.
        canvas.drawOval(cropRect, paint);
    }

    @Override
    public Mask createMask() {
        return new Mask() {
            @Override
            public Bitmap applyTo(Bitmap bitmap, CropSource cropSource) {
                Path oval = new Path();
                // The cut bitmap is exactly the frame's region, so the ellipse spans its whole
                // bounds; pixels outside become transparent.
                oval.addOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Path.Direction.CW);
                return keepInside(bitmap, oval);
            }
        };
    }
}
