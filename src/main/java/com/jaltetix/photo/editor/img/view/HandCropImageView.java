package com.jaltetix.photo.editor.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Free-hand crop: the finger draws a path over the image; on finger-up the path is closed and the
 * listener asked to crop. The crop keeps only the pixels inside the path.
 */
public class HandCropImageView extends CropImageView {

    public interface OnCropListener {
        void onCropClick();

        void onCropCancel();
    }

    // View coordinates
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minLength;
    private boolean closed;
    private OnCropListener listener;

    public HandCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        minLength = 48 * density;
    }

    public void setListener(OnCropListener listener) {
        this.listener = listener;
    }

    /**
     * A new image clears the path.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        reset();
    }

    public void reset() {
        path.reset();
        closed = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                closed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (new PathMeasure(path, false).getLength() < minLength) {
                    path.reset();
                    if (listener != null) listener.onCropCancel();
                } else {
                    path.close();
                    closed = true;
                    if (listener != null) listener.onCropClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * The pixels inside the closed path, cut to its bounds; null without a closed path over the
     * image. Throws IllegalArgumentException for bounds without area.
     */
    public Bitmap getCroppedBitmap() {
        if (!closed || bitmap == null) return null;
        Matrix inverse = new Matrix();
        getImageViewMatrix().invert(inverse);
        Path mapped = new Path();
        path.transform(inverse, mapped);
        return cutOut(bitmap, mapped);
    }

    /**
     * Keeps the pixels of bitmap inside path (bitmap coordinates), transparent outside, in a
     * bitmap of the path bounds clipped to the bitmap.
     */
    static Bitmap cutOut(Bitmap bitmap, Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        Rect region = new Rect();
        bounds.roundOut(region);
        Bitmap result = Bitmap.createBitmap(region.width(), region.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-region.left, -region.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        // SRC_IN keeps bitmap pixels only where the path was drawn
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
