/*
 * Routes every touch on a loaded image to both detectors, pinch first. Their callbacks become
 * CropImageView's zoomTo, panBy and scrollBy, which clamp the zoom to 1 to 4 and keep the image
 * covering or centred in the view.
 */
package com.jaltetix.photo.editor.img.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * CropImageView with touch: pinch zoom, pan, fling, and double tap to zoom in or back to the fit.
 */
public class ImageViewTouch extends CropImageView {
    private static final long ANIMATION_MS = 300;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the last event, so it multiplies the current zoom: 2 ×
                // 1.1 gives 2.2.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector go on to report scroll, fling and double
                // tap.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                // The distances are old minus new position, hence negated.
                panBy(-distanceX, -distanceY);
                return true;
            }

            /**
             * An eased-out pan of velocity × ANIMATION_MS / 3: the cubic ease-out starts at the
             * fling's own speed.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1 || getScale() <= 1f) {
                    return false;
                }
                // A fling of 3000 px/s pans 300 px over 300 ms.
                scrollBy(velocityX * ANIMATION_MS / 3000f, velocityY * ANIMATION_MS / 3000f, ANIMATION_MS);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom in goes back to the fit, while at the fit it zooms to 2 about the
                // tapped point.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomTo(target, e.getX(), e.getY(), ANIMATION_MS);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the plain view handling applies.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
