/*
 * Shows a bitmap under a crop window and lets the user zoom and pan it when the image config
 * allows. setImage, a size change and ImageConfig.apply() all go through resetImage, which fits
 * the bitmap into the padded view and gives the window the covered area as its bounds. Each
 * gesture edits imageMatrix and then calls updateImage, which shifts the image back over the crop
 * frame. crop() snapshots the matrix and frame into a CropSource and queues a CropTask on one
 * shared worker thread.
 */
package com.jaltetix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltetix.crop.config.ConfigChangeListener;
import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.config.ImageConfig;
import com.jaltetix.crop.config.ImagePosition;
import com.jaltetix.crop.config.SaveConfig;
import com.jaltetix.crop.result.CropResultHandler;
import com.jaltetix.crop.source.CropSource;
import com.jaltetix.crop.task.CropTask;
import com.jaltetix.crop.view.CropWindow;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An image layer drawn through a matrix (pinch-zoom and pan when the image config allows it)
 * under the crop window.
 */
public class CropView extends FrameLayout implements ConfigChangeListener {

    /**
     * Static and single-threaded, so crops from every CropView run one at a time in the order
     * submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final CropConfig cropConfig;
    private final ImageConfig imageConfig = new ImageConfig();
    private final ImageView imageView;
    private final CropWindow cropWindow;
    // Bitmap pixels to view coordinates
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * 16 dp in pixels; the image is first fitted into the view inset by this on every side.
     */
    private final float padding;
    private Bitmap bitmap;
    /**
     * Matrix scale at the initial placement; the zoom limits from ImageConfig are taken relative
     * to it.
     */
    private float baseScale = 1f;
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropConfig = new CropConfig(context);
        padding = 16 * context.getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropWindow = new CropWindow(context);
        cropWindow.setCropConfig(cropConfig);
        addView(cropWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageConfig.addConfigChangeListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // mapRadius(1) gives the matrix scale, so scale is the zoom relative to the
                // initial placement. Example: baseScale 0.5 and matrix scale 1 give 2; a gesture
                // factor of 6 would reach 12, is clamped to maxScale 10, and the applied factor
                // becomes 10 / 2 = 5.
                float scale = imageMatrix.mapRadius(1f) / baseScale;
                float factor = Math.min(Math.max(scale * detector.getScaleFactor(), imageConfig.getMinScale()),
                        imageConfig.getMaxScale()) / scale;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateImage();
                return true;
            }
        });
    }

    /**
     * Always the same live object.
     */
    public CropConfig getCropConfig() {
        return cropConfig;
    }

    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    /**
     * Shows the bitmap in its initial position and lays the crop frame out over it.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        resetImage();
    }

    /**
     * Cuts the frame out of the bitmap and applies the shape's mask off the main thread; the
     * listener hears back on the main thread.
     */
    public void crop(SaveConfig saveConfig, CropResultHandler.Listener listener) {
        // The region is worked out here from the current matrix and frame, so gestures after this
        // call do not change what gets cut.
        CropSource source = new CropSource(bitmap, imageMatrix, cropWindow.getCropRect());
        EXECUTOR.execute(new CropTask(source, cropConfig.getCropShape().createMask(), saveConfig,
                new CropResultHandler(listener)));
    }

    @Override
    public void onConfigChanged() {
        resetImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    private void resetImage() {
        // Before the first layout the size is zero; onSizeChanged comes back here once the view
        // has a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scaleX = (getWidth() - 2 * padding) / bitmap.getWidth();
        float scaleY = (getHeight() - 2 * padding) / bitmap.getHeight();
        // Example: a 1000x800 view with 16 px padding and a 2000x1000 bitmap gives scaleX 0.484
        // and scaleY 0.768; CENTER_INSIDE takes 0.484 (a 968x484 image at offset 16, 158),
        // CENTER_CROP takes 0.768 (1536x768, overflowing the width).
        baseScale = imageConfig.getInitialPosition() == ImagePosition.CENTER_CROP
                ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        imageMatrix.setScale(baseScale, baseScale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * baseScale) / 2,
                (getHeight() - bitmap.getHeight() * baseScale) / 2);
        updateImage();
        // A copy, so the intersection leaves imageRect alone; the window gets only the part of the
        // image inside the padded area.
        RectF bounds = new RectF(imageRect);
        bounds.intersect(padding, padding, getWidth() - padding, getHeight() - padding);
        cropWindow.setImageBounds(bounds);
    }

    /**
     * Keeps the crop frame covered by the image, then shows the matrix.
     */
    private void updateImage() {
        RectF crop = cropWindow.getCropRect();
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);
        if (!crop.isEmpty()) {
            // Moves the image just enough that no image edge lies inside the frame: image left at
            // 120 with frame left at 100 gives dx = -20. When both sides of an axis are uncovered,
            // the left or top check wins.
            float dx = imageRect.left > crop.left ? crop.left - imageRect.left
                    : imageRect.right < crop.right ? crop.right - imageRect.right : 0;
            float dy = imageRect.top > crop.top ? crop.top - imageRect.top
                    : imageRect.bottom < crop.bottom ? crop.bottom - imageRect.bottom : 0;
            imageMatrix.postTranslate(dx, dy);
            imageRect.offset(dx, dy);
        }
        imageView.setImageMatrix(imageMatrix);
    }

    /**
     * Reached by touches the crop window leaves: pinch-zoom and pan of the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so later events of it do not come here.
        if (!imageConfig.isScaleEnabled() || bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lifting pointer still counts in this event, so it is left out of the focus; the focus
        // then matches what the next move sees and the image does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float focusX = 0;
        float focusY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            focusX += event.getX(i);
            focusY += event.getY(i);
            count++;
        }
        focusX /= count;
        focusY /= count;
        // Only moves pan; down and pointer events just reset the reference focus below. During a
        // pinch the focus shift pans too, on top of the scale.
        if (action == MotionEvent.ACTION_MOVE) {
            imageMatrix.postTranslate(focusX - lastX, focusY - lastY);
            updateImage();
        }
        lastX = focusX;
        lastY = focusY;
        return true;
    }
}
