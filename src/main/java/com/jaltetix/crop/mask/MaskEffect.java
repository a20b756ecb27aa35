package com.jaltetix.crop.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.jaltetix.crop.config.ConfigChangeListener;
import com.jaltetix.crop.config.CropConfig;

/**
 * The look of the crop frame and the mask applied to the result.
 */
public abstract class MaskEffect implements ConfigChangeListener {

    protected final CropConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskEffect(CropConfig config) {
        this.config = config;
        paint.setStyle(Paint.Style.STROKE);
        overlayPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        onConfigChanged();
    }

    /**
     * The border paint. Its path effect is left alone when the config changes.
     */
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void onConfigChanged() {
        paint.setColor(config.getBorderColor());
        paint.setStrokeWidth(config.getBorderWidth());
    }

    /**
     * Dims everything, punches the shape out of the dim layer, then draws grid, handles and
     * outline.
     */
    public final void draw(Canvas canvas, RectF cropRect) {
        int count = canvas.saveLayer(null, null);
        canvas.drawColor(config.getOverlayColor());
        drawUnderlay(canvas, cropRect, clearPaint);
        canvas.restoreToCount(count);
        drawOverlay(canvas, cropRect, overlayPaint);
        drawBorder(canvas, cropRect, paint);
    }

    protected abstract void drawOverlay(Canvas canvas, RectF cropRect, Paint paint);

    protected abstract void drawBorder(Canvas canvas, RectF cropRect, Paint paint);

    protected abstract void drawUnderlay(Canvas canvas, RectF cropRect, Paint paint);

    public abstract Mask createMask();

    /**
     * The 3x3 grid, when the config asks for it.
     */
    protected void drawGrid(Canvas canvas, RectF rect, Paint paint) {
        if (!config.shouldDrawGrid()) return;
        paint.setColor(config.getGridColor());
        paint.setStrokeWidth(config.getGridWidth());
        for (int i = 1; i < 3; i++) {
            float x = rect.left + rect.width() * i / 3;
            float y = rect.top + rect.height() * i / 3;
            canvas.drawLine(x, rect.top, x, rect.bottom, paint);
            canvas.drawLine(rect.left, y, rect.right, y, paint);
        }
    }

    /**
     * L-shaped handles on the four corners, when the frame can be resized.
     */
    protected void drawCorners(Canvas canvas, RectF rect, Paint paint) {
        if (!config.isDynamicCrop() || !config.isResizable()) return;
        paint.setColor(config.getCornerColor());
        paint.setStrokeWidth(config.getCornerWidth());
        float length = config.getCornerLength();
        float[] xs = {rect.left, rect.right};
        float[] ys = {rect.top, rect.bottom};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                float dx = i == 0 ? length : -length;
                float dy = j == 0 ? length : -length;
                canvas.drawLine(xs[i], ys[j], xs[i] + dx, ys[j], paint);
                canvas.drawLine(xs[i], ys[j], xs[i], ys[j] + dy, paint);
            }
        }
    }

    /**
     * Keeps only the pixels of bitmap inside path (bitmap coordinates): a new ARGB_8888 bitmap,
     * transparent outside.
     */
    protected static Bitmap keepInside(Bitmap bitmap, Path path) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
