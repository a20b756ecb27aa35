/*
 * Wraps one bitmap as a Drawable that paints it unscaled with a dithering, filtering paint.
 * Intrinsic and minimum sizes both report the bitmap's pixel size, and alpha and colour-filter
 * changes go to that one paint, so they apply from the next draw.
 */
package com.jaltetix.photo.editor.img.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapFrameDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;

    public BitmapFrameDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;

        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at the canvas origin and ignores getBounds(), so bounds set by a host neither move
        // nor scale the image.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // Reports translucent whatever the bitmap's pixel format, so hosts never assume the
        // drawable fully covers its area.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
