package com.jaltetix.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.jaltetix.crop.AspectRatio;
import com.jaltetix.crop.config.ConfigChangeListener;
import com.jaltetix.crop.config.CropConfig;

/**
 * The overlay of the crop view: dims everything outside the crop frame and, when the config is
 * dynamic, lets the user move the frame and drag its corners inside the image bounds.
 */
public class CropWindow extends View implements ConfigChangeListener {

    public interface Listener {
        void showConfirmDialog(Bitmap cropped);
    }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private CropConfig config;
    private final RectF cropRect = new RectF();
    // The frame stays inside these bounds (view coordinates)
    private final RectF bounds = new RectF();
    private final float touchRadius;
    // NONE, MOVE, or a corner: bit 0 set for the right side, bit 1 for the bottom
    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    public CropWindow(Context context) {
        super(context);
        touchRadius = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setCropConfig(CropConfig config) {
        this.config = config;
        config.addConfigChangeListener(this);
    }

    /**
     * The frame in view coordinates (live object).
     */
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Lays the frame out anew inside the given image bounds.
     */
    public void setImageBounds(RectF imageBounds) {
        bounds.set(imageBounds);
        layoutCropRect();
    }

    /**
     * Centred, the config's share of the bounds, in the aspect ratio if there is one.
     */
    private void layoutCropRect() {
        float width = bounds.width() * config.getCropAreaFraction();
        float height = bounds.height() * config.getCropAreaFraction();
        AspectRatio ratio = config.getAspectRatio();
        if (ratio != null) {
            if (width / height > ratio.getRatio()) {
                width = height * ratio.getRatio();
            } else {
                height = width / ratio.getRatio();
            }
        }
        cropRect.set(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                bounds.centerX() + width / 2, bounds.centerY() + height / 2);
        invalidate();
    }

    @Override
    public void onConfigChanged() {
        AspectRatio ratio = config.getAspectRatio();
        if (ratio != null && !cropRect.isEmpty()
                && Math.abs(cropRect.width() / cropRect.height() - ratio.getRatio()) > 0.01f) {
            layoutCropRect();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropRect.isEmpty()) return;
        config.getCropShape().draw(canvas, cropRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!config.isDynamicCrop() || cropRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = findCorner(x, y);
                if (dragMode == NONE && cropRect.contains(x, y)) {
                    dragMode = MOVE;
                }
                if (dragMode == NONE) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    float dx = Math.min(Math.max(x - lastX, bounds.left - cropRect.left), bounds.right - cropRect.right);
                    float dy = Math.min(Math.max(y - lastY, bounds.top - cropRect.top), bounds.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                } else if (dragMode != NONE) {
                    resize(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private int findCorner(float x, float y) {
        if (!config.isResizable()) return NONE;
        for (int corner = 0; corner < 4; corner++) {
            float cx = (corner & 1) == 0 ? cropRect.left : cropRect.right;
            float cy = (corner & 2) == 0 ? cropRect.top : cropRect.bottom;
            if (Math.hypot(x - cx, y - cy) <= touchRadius) return corner;
        }
        return NONE;
    }

    /**
     * Moves the dragged corner to (x, y); the opposite corner stays. Keeps the minimum size, the
     * bounds and the aspect ratio.
     */
    private void resize(float x, float y) {
        boolean right = (dragMode & 1) != 0;
        boolean bottom = (dragMode & 2) != 0;
        float fixedX = right ? cropRect.left : cropRect.right;
        float fixedY = bottom ? cropRect.top : cropRect.bottom;
        float maxWidth = right ? bounds.right - fixedX : fixedX - bounds.left;
        float maxHeight = bottom ? bounds.bottom - fixedY : fixedY - bounds.top;
        float width = Math.min(Math.max(right ? x - fixedX : fixedX - x, config.getMinCropSize()), maxWidth);
        float height = Math.min(Math.max(bottom ? y - fixedY : fixedY - y, config.getMinCropSize()), maxHeight);
        AspectRatio ratio = config.getAspectRatio();
        if (ratio != null) {
            if (width / height > ratio.getRatio()) {
                width = height * ratio.getRatio();
            } else {
                height = width / ratio.getRatio();
            }
        }
        float left = right ? fixedX : fixedX - width;
        float top = bottom ? fixedY : fixedY - height;
        cropRect.set(left, top, left + width, top + height);
    }
}
