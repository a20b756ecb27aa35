/*
 * Clips a cropped bitmap to a caller-supplied path. The effect draws no overlay, border or
 * underlay and passes its path to a PathMask. That mask's applyTo scales the path to the bitmap
 * width, fills the path on a new bitmap and keeps bitmap pixels only inside the fill.
 */
package com.jaltetix.crop.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.source.CropSource;

/**
 * Masks the output with an arbitrary path.
 */
public class PathMaskEffect extends MaskEffect {

    private Path path;

    public PathMaskEffect(CropConfig crop, Path path) {
        super(crop);
        this.path = path;
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF cropRect, Paint paint) {

    }

    @Override
    protected void drawBorder(Canvas canvas, RectF cropRect, Paint paint) {

    }

    @Override
    protected void drawUnderlay(Canvas canvas, RectF cropRect, Paint paint) {

    }

    @Override
    public Mask createMask() {
        return new PathMask(path);
    }

    private static class PathMask implements Mask {
        private Path path;

        public PathMask(Path path) {
            this.path = path;
        }

        @Override
        public Bitmap applyTo(Bitmap bitmap, CropSource cropSource) {
            // An empty path returns the input bitmap unchanged rather than a fully transparent
            // one.
            if (path.isEmpty()) return bitmap;
            RectF bounds = new RectF();
            Matrix matrix = new Matrix();
            path.computeBounds(bounds, true);
            // Scale the path so its bounds match the bitmap width, then move it to the origin
            float s = bitmap.getWidth() * 1f / bounds.width();
            // With a bitmap 400 wide and bounds left 100, top 50, width 200, s is 2 and the
            // translation is (-200, -100). Height scales by the same factor, so it need not match
            // the bitmap height.
            matrix.postScale(s, s);
            matrix.postTranslate(-bounds.left * s, -bounds.top * s);
            // Transforms the stored path in place.
            path.transform(matrix);

            bitmap.setHasAlpha(true);

            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawPath(path, paint);

            // SRC_IN keeps bitmap pixels only where the filled path has alpha, so antialiased
            // edges come out partly transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return resultBitmap;
        }
    }
}
