package com.jaltetix.photo.editor.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Zoomable image base. The bitmap is drawn through the base matrix (the fit chosen by the display
 * type, centred in the view) followed by the user matrix (zoom and pan). Padding is not used.
 */
public class CropImageView extends AppCompatImageView {
    public enum DisplayType { NONE, FIT_TO_SCREEN, FIT_IF_BIGGER }

    /**
     * Largest user zoom, on top of the base fit.
     */
    protected static final float MAX_SCALE = 4f;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix userMatrix = new Matrix();
    private final float[] values = new float[9];
    protected final Easing easing = new CubicEasing();
    protected DisplayType displayType = DisplayType.FIT_IF_BIGGER;
    protected Bitmap bitmap;
    private Runnable animation;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != displayType) {
            displayType = type;
            resetMatrix();
        }
    }

    /**
     * Null clears the image. A new bitmap drops the user zoom.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageDrawable(bitmap == null ? null : new BitmapFrameDrawable(bitmap));
        resetMatrix();
    }

    /**
     * Bitmap pixels to view pixels, exactly as drawn: base times user matrix. A copy.
     */
    public Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(userMatrix);
        return matrix;
    }

    /**
     * The bitmap bounds in view coordinates, or null without a bitmap.
     */
    public RectF getBitmapRect() {
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /**
     * The user zoom; 1 is the base fit.
     */
    public float getScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetMatrix();
        }
    }

    protected void resetMatrix() {
        stopAnimation();
        userMatrix.reset();
        baseMatrix.reset();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float scale = Math.min(viewWidth / width, viewHeight / height);
            if (displayType == DisplayType.NONE || (displayType == DisplayType.FIT_IF_BIGGER && scale > 1f)) {
                scale = 1f;
            }
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to a user scale (clamped to 1…MAX_SCALE) about (centerX, centerY) in view coordinates.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float delta = scale / getScale();
        userMatrix.postScale(delta, delta, centerX, centerY);
        center();
    }

    /**
     * The same, eased over durationMs.
     */
    protected void zoomTo(float scale, final float centerX, final float centerY, final long durationMs) {
        final float from = getScale();
        final float change = scale - from;
        startAnimation(durationMs, new Step() {
            @Override
            public void apply(long time) {
                zoomTo((float) easing.easeInOut(time, from, change, durationMs), centerX, centerY);
            }
        });
    }

    protected void panBy(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        center();
    }

    /**
     * Pans by (dx, dy) eased out over durationMs, as a fling.
     */
    protected void scrollBy(final float dx, final float dy, final long durationMs) {
        startAnimation(durationMs, new Step() {
            float doneX;
            float doneY;

            @Override
            public void apply(long time) {
                float x = (float) easing.easeOut(time, 0, dx, durationMs);
                float y = (float) easing.easeOut(time, 0, dy, durationMs);
                panBy(x - doneX, y - doneY);
                doneX = x;
                doneY = y;
            }
        });
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else closes any gap at the
     * edges; then shows the result.
     */
    protected void center() {
        RectF rect = getBitmapRect();
        if (rect != null) {
            userMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
                    offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getImageViewMatrix());
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - end - start) / 2f;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private interface Step {
        void apply(long time);
    }

    private void startAnimation(final long durationMs, final Step step) {
        stopAnimation();
        final long start = SystemClock.uptimeMillis();
        animation = new Runnable() {
            @Override
            public void run() {
                long time = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                step.apply(time);
                if (time < durationMs) {
                    postOnAnimation(this);
                }
            }
        };
        postOnAnimation(animation);
    }

    private void stopAnimation() {
        if (animation != null) {
            removeCallbacks(animation);
            animation = null;
        }
    }
}
