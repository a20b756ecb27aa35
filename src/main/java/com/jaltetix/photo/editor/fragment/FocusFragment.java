/*
 * Lets the user place a focus (selective blur) area on a photo, either as a circle or as a
 * straight band, and shows the result live on a GL surface with an overlay view drawn on top.
 * Focus geometry is stored in image pixels and mapped to view pixels through scale and offset,
 * which fitImageToView sets on each layout change. A touch goes first through hitTest, which picks
 * a TouchTarget and records the starting geometry, then through dragFocus or scaleFocusData, which
 * change circleData or linearData and push them to the GL view. Saving asks the GL view for the
 * rendered bitmap and hands it to the editor activity.
 */
package com.jaltetix.photo.editor.fragment;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.focus.FocusController;
import com.jaltetix.photo.editor.img.focus.FocusGLSurfaceView;
import com.jaltetix.photo.editor.img.focus.FocusLayerView;

public class FocusFragment extends BaseCropFragment implements View.OnLayoutChangeListener, View.OnClickListener {

    private ImageView ovalButton;
    private ImageView rectButton;
    private FocusGLSurfaceView focusView;
    private FocusLayerView focusLayerView;
    /**
     * Chooses which of circleData or linearData is edited and rendered; switched by the two mode
     * buttons in onClick.
     */
    private FocusController.FocusMode focusMode = FocusController.FocusMode.CIRCLE;
    private FocusController.CircleData circleData = new FocusController.CircleData();
    private FocusController.LinearData linearData = new FocusController.LinearData();

    public int pointerId = -1;
    /**
     * View-pixel position where the current gesture started; dragFocus measures finger movement
     * from this point.
     */
    public PointF downPoint = new PointF();
    /**
     * Snapshots of the circle center, band center and band angle taken by hitTest, so dragFocus
     * can apply the total movement since touch-down rather than adding step by step.
     */
    private PointF circleCenter = new PointF();
    private PointF linearCenter = new PointF();
    private float angle;
    public TouchTarget touchTarget = TouchTarget.UNDEFINED;

    /**
     * Band edge line dirX * x + dirY * y + dirOffset = 0 in image pixels, built by hitTest and
     * reused by dragFocus, so a distance drag must be preceded by a hitTest.
     */
    private float dirX, dirY, dirOffset;

    private int imageWidth = 0;
    private int imageHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Image-to-view mapping: view = image * scale + offset. Stays 0 until the first fit, so
     * view-to-image conversions before that divide by zero.
     */
    private float scale = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * Fits the whole image inside the view using the smaller axis ratio and centers it. Example:
     * image 1000x500 in a 500x500 view gives scaleX 0.5 and scaleY 1, so scale 0.5, offsetX 0 and
     * offsetY (500 - 250) * 0.5 = 125. Does nothing until an image size is known.
     */
    private void fitImageToView(int width, int height) {
        if (null == focusLayerView || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        viewWidth = width;
        viewHeight = height;

        float scaleX = viewWidth / (float) imageWidth;
        float scaleY = viewHeight / (float) imageHeight;

        if (scaleX > scaleY) {
            scale = scaleY;
            offsetX = (viewWidth - imageWidth * scale) * 0.5f;
            offsetY = 0;
        } else {
            scale = scaleX;
            offsetX = 0;
            offsetY = (viewHeight - imageHeight * scale) * 0.5f;
        }
        focusLayerView.setTransform(scale, offsetX, offsetY);
        if (focusLayerView.getVisibility() == View.VISIBLE) {
            focusLayerView.invalidate();
        }
    }

    /**
     * Resets both shapes to the image center with radii of 40% and 60% of half the shorter side.
     * Example: a 1000x500 image gives center (500, 250), inner 100 and outer 150.
     */
    private void initFocusData(int width, int height) {

        if (width <= 0 || height <= 0) {
            return;
        }

        float centerX = width * 0.5f;
        float centerY = height * 0.5f;

        float innerRadius = Math.min(centerX, centerY) * 0.4f;
        float outerRadius = Math.min(centerX, centerY) * 0.6f;
        circleData.centerX = centerX;
        circleData.centerY = centerY;
        circleData.innerRadius = innerRadius;
        circleData.outerRadius = outerRadius;
        circleData.ratio = 1.0f;

        linearData.centerX = centerX;
        linearData.centerY = centerY;
        linearData.innerDistance = innerRadius;
        linearData.outerDistance = outerRadius;
        linearData.angle = 0;

    }


    public static FocusFragment newInstance() {
        return new FocusFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trackPageStart("ImageFocusFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        focusView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL surface must follow the fragment lifecycle so its render thread pauses and
        // resumes with it.
        focusView.onResume();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        trackPageEnd("ImageFocusFragment");
        ovalButton = root.findViewById(R.id.iv_oval);
        ovalButton.setOnClickListener(this);

        rectButton = root.findViewById(R.id.iv_rect);
        rectButton.setOnClickListener(this);

        focusView = root.findViewById(R.id.focusView);
        focusLayerView = root.findViewById(R.id.focusLayerView);
        focusLayerView.setFragment(this);
        if (bitmap != null) {
            focusView.setImageBitmap(bitmap);
        }

        focusView.addOnLayoutChangeListener(this);
        // Pushes the current mode and data to the GL view. At this point scale is still 0, so the
        // size limits in scaleFocusData come out as NaN or infinite, the size check fails and the
        // radii are left unchanged.
        scaleFocusData(1.0f);
    }

    @Override
    protected void saveImage() {
        showLoading();
        Analytics.trackEvent("ApplyFocus");
        // The callback publishes the rendered bitmap, hides the loading indicator and closes this
        // fragment.
        focusView.requestResult(bitmap -> {
            editorActivity.onBitmapEdited("focus", bitmap);
            hideLoading();
            editorActivity.removeFragment(this);
        });
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        // Before initViews the view is not yet bound; initViews then applies the stored bitmap.
        if (focusView != null) {
            focusView.setImageBitmap(this.bitmap);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_editor_focus;
    }

    public FocusController.CircleData getCircleData() {
        return circleData;
    }

    public FocusController.LinearData getLinearData() {
        return linearData;
    }

    public FocusController.FocusMode getFocusMode() {
        return focusMode;
    }

    /**
     * Hit areas are measured in view pixels: rings and band edges within 5% of the shorter view
     * side, the center within twice that. Besides returning the target, this marks the center as
     * pressed on the overlay and stores the starting geometry for dragFocus.
     */
    public TouchTarget hitTest(float x, float y) {
        float tolerance = Math.min(viewWidth, viewHeight) * 0.05f;
        float centerTol = tolerance * 2f;

        float imageX = (x - offsetX) / scale;
        float imageY = (y - offsetY) / scale;

        TouchTarget target = TouchTarget.UNDEFINED;
        if (focusMode == FocusController.FocusMode.CIRCLE) {

            float innerRadius = circleData.innerRadius * scale;
            float outerRadius = circleData.outerRadius * scale;
            float centerX = circleData.centerX * scale + offsetX;
            float centerY = circleData.centerY * scale + offsetY;
            float dx = centerX - x;
            float dy = centerY - y;
            // Distance from the touch to the circle center, in view pixels.
            float rr = (float) Math.sqrt(dx * dx + dy * dy);

            float centerRadius = null == focusLayerView ? 0 : focusLayerView.getCenterPointRadius();

            boolean onInner = Math.abs(rr - innerRadius) < tolerance;
            boolean onOuter = Math.abs(rr - outerRadius) < tolerance;
            // True when the distance is within centerTol of the overlay's center dot radius; for
            // example, with a dot radius of 20 and centerTol of 50, a touch exactly on the center
            // still counts.
            boolean onCenter = Math.abs(rr - centerRadius) < centerTol;

            // When both rings are within tolerance, the one on the touch's side of their midpoint
            // wins.
            if (onInner && onOuter) {
                if (rr > (innerRadius + outerRadius) * 0.5f) {
                    onInner = false;
                } else {
                    onOuter = false;
                }
            }

            // Rings take priority over the center, and a touch that hits nothing stays UNDEFINED.
            if (onInner) {
                target = TouchTarget.CIRCLE_FOCUS_INNER_RADIUS;
            } else if (onOuter) {
                target = TouchTarget.CIRCLE_FOCUS_OUTER_RADIUS;
            } else if (onCenter) {
                target = TouchTarget.CIRCLE_FOCUS_CENTER;
                focusLayerView.setCenterPressed(true);
            }

            circleCenter.x = circleData.centerX;
            circleCenter.y = circleData.centerY;
        } else if (focusMode == FocusController.FocusMode.LINEAR) {

            // Line through the focus center as dirX * x + dirY * y + dirOffset = 0, in image coordinates
            float radianZ = -linearData.angle;
            // (dirX, dirY) is a unit normal to the band. At angle 0 it is (0, -1) and dirOffset is
            // centerY, so the distance from the line is simply the vertical distance |centerY -
            // imageY|.
            dirX = (float) Math.sin(radianZ);
            dirY = (float) Math.cos(radianZ);
            dirY = -dirY;
            dirOffset = -dirY * linearData.centerY - dirX * linearData.centerX;
            float viewCenterX = linearData.centerX * scale + offsetX;
            float viewCenterY = linearData.centerY * scale + offsetY;
            // The center hit area is a square of half-width centerTol around the band center, not
            // a circle.
            if (Math.max(Math.abs(x - viewCenterX), Math.abs(y - viewCenterY)) < centerTol) {
                target = TouchTarget.LINEAR_FOCUS_CENTER;
                focusLayerView.setCenterPressed(true);
            } else {
                float d = Math.abs(dirX * imageX + dirY * imageY + dirOffset);
                // Distance from the center line in image pixels, converted to view pixels so it
                // can be compared with the tolerances.
                d *= scale;

                float innerDist = linearData.innerDistance * scale;
                float outerDist = linearData.outerDistance * scale;

                boolean onInner = Math.abs(d - innerDist) < tolerance;
                boolean onOuter = Math.abs(d - outerDist) < tolerance;
                if (onInner && onOuter) {
                    if (d > (innerDist + outerDist) * 0.5f) {
                        onInner = false;
                    } else {
                        onOuter = false;
                    }
                }

                if (onInner) {
                    target = TouchTarget.LINEAR_FOCUS_INNER_DISTANCE;
                } else if (onOuter) {
                    target = TouchTarget.LINEAR_FOCUS_OUTER_DISTANCE;
                } else {
                    // In band mode any touch away from the center and the edges rotates the band,
                    // so this mode never returns UNDEFINED.
                    target = TouchTarget.LINEAR_FOCUS_ANGLE;
                }
            }
            linearCenter.x = linearData.centerX;
            linearCenter.y = linearData.centerY;
            angle = linearData.angle;
        }
        return target;
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_oval: {
                rectButton.setImageResource(R.drawable.ic_focus_rect);
                ovalButton.setImageResource(R.drawable.ic_focus_circle_selected);
                focusMode = FocusController.FocusMode.CIRCLE;
            }
            break;

            case R.id.iv_rect:
                ovalButton.setImageResource(R.drawable.ic_focus_circle);
                rectButton.setImageResource(R.drawable.ic_focus_rect_selected);
                focusMode = FocusController.FocusMode.LINEAR;
                break;
        }

        // Pushes the new mode and its data to the GL view; a factor of 1 keeps the sizes
        // unchanged.
        scaleFocusData(1.0f);
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // These locals shadow the fields, so the comparison below reads the stored fit through
            // this.
            int viewWidth = focusView.getWidth();
            int viewHeight = focusView.getHeight();

            // A change in image or view size triggers a refit. Only a new image size resets the
            // focus data to defaults, and the data is then pushed to the GL view.
            boolean newImage = width != imageWidth || height != imageHeight;
            imageWidth = width;
            imageHeight = height;
            if (newImage) {
                initFocusData(imageWidth, imageHeight);
            }

            if (newImage || viewWidth != this.viewWidth || viewHeight != this.viewHeight) {
                fitImageToView(viewWidth, viewHeight);
                scaleFocusData(1.0f);
            }
        }
    }

    /**
     * Multiplies both radii or distances by deltaScale and keeps the result only if the outer one
     * stays below the view diagonal and the inner one stays above the center dot radius, both
     * converted to image pixels. Example: a 300x400 view at scale 0.5 gives a diagonal limit of
     * 500 / 0.5 = 1000. If the check fails, the old values are kept but are still pushed and
     * redrawn.
     */
    public void scaleFocusData(float deltaScale) {
        if (null == focusLayerView) {
            return;
        }
        focusView.setFocusMode(focusMode);
        float wMax = (float) (Math.sqrt(Math.pow(viewWidth, 2) + Math.pow(viewHeight, 2)) / scale);
        float centerPointRadius = focusLayerView.getCenterPointRadius() / scale;

        if (focusMode == FocusController.FocusMode.CIRCLE) {
            float tmpInner = circleData.innerRadius * deltaScale;
            float tmpOuter = circleData.outerRadius * deltaScale;

            if (tmpOuter < wMax && tmpInner > centerPointRadius) {
                circleData.innerRadius = tmpInner;
                circleData.outerRadius = tmpOuter;
            }
            focusView.setCircleData(circleData);
        } else if (focusMode == FocusController.FocusMode.LINEAR) {
            float tmpInner = linearData.innerDistance * deltaScale;
            float tmpOuter = linearData.outerDistance * deltaScale;

            if (tmpOuter < wMax && tmpInner > centerPointRadius) {
                linearData.innerDistance = tmpInner;
                linearData.outerDistance = tmpOuter;
            }
            focusView.setLinearData(linearData);
        }

        focusView.requestRender();
        focusLayerView.invalidate();
    }

    public void dragFocus(float x, float y) {
        focusView.setFocusMode(focusMode);
        if (null == focusLayerView) {
            return;
        }
        // Smallest allowed gap between the inner and outer edge: 2% of the image's shorter side,
        // for example 10 pixels on a 1000x500 image.
        float minDistance = Math.min(imageWidth, imageHeight) * 0.02f;
        float imageX = (x - offsetX) / scale;
        float imageY = (y - offsetY) / scale;

        if (focusMode == FocusController.FocusMode.CIRCLE) {
            if (touchTarget == TouchTarget.CIRCLE_FOCUS_CENTER) {
                // New center = starting center in view pixels plus the finger movement since
                // touch-down, clamped to the view's bounds and converted back to image pixels.
                // Because the clamp uses the view and not the fitted image, the center can end up
                // in the letterbox margin, with image coordinates outside the image.
                float newCenterY = circleCenter.y * scale + offsetY + (y - downPoint.y);
                float newCenterX = circleCenter.x * scale + offsetX + (x - downPoint.x);
                newCenterX = Math.min(Math.max(newCenterX, 0), viewWidth);
                newCenterY = Math.min(Math.max(newCenterY, 0), viewHeight);
                circleData.centerX = (newCenterX - offsetX) / scale;
                circleData.centerY = (newCenterY - offsetY) / scale;
            } else if (touchTarget == TouchTarget.CIRCLE_FOCUS_INNER_RADIUS || touchTarget == TouchTarget.CIRCLE_FOCUS_OUTER_RADIUS) {

                float dx = imageX - circleData.centerX;
                float dy = imageY - circleData.centerY;
                float rr = (float) Math.sqrt(dx * dx + dy * dy);

                if (touchTarget == TouchTarget.CIRCLE_FOCUS_INNER_RADIUS) {
                    // Each edge follows the finger but keeps the minimum gap to the other; for
                    // example, with outer 150 and gap 10, dragging inner to 145 sets it to 140.
                    circleData.innerRadius = Math.min(rr, circleData.outerRadius - minDistance);
                } else {
                    circleData.outerRadius = Math.max(rr, circleData.innerRadius + minDistance);
                }
            }
            focusView.setCircleData(circleData);
        } else if (focusMode == FocusController.FocusMode.LINEAR) {
            if (touchTarget == TouchTarget.LINEAR_FOCUS_CENTER) {
                float newCenterY = linearCenter.y * scale + offsetY + (y - downPoint.y);
                float newCenterX = linearCenter.x * scale + offsetX + (x - downPoint.x);
                newCenterX = Math.min(Math.max(newCenterX, 0), viewWidth);
                newCenterY = Math.min(Math.max(newCenterY, 0), viewHeight);
                linearData.centerX = (newCenterX - offsetX) / scale;
                linearData.centerY = (newCenterY - offsetY) / scale;
            } else if (touchTarget == TouchTarget.LINEAR_FOCUS_INNER_DISTANCE || touchTarget == TouchTarget.LINEAR_FOCUS_OUTER_DISTANCE) {
                // Uses the line that hitTest stored; the center does not move during a distance
                // drag, so that line is still valid.
                float distance = Math.abs(dirX * imageX + dirY * imageY + dirOffset);
                if (touchTarget == TouchTarget.LINEAR_FOCUS_INNER_DISTANCE) {
                    linearData.innerDistance = Math.min(distance, linearData.outerDistance - minDistance);
                } else {
                    linearData.outerDistance = Math.max(distance, linearData.innerDistance + minDistance);
                }
            } else if (touchTarget == TouchTarget.LINEAR_FOCUS_ANGLE) {
                float centerX = linearData.centerX * scale + offsetX;
                float centerY = linearData.centerY * scale + offsetY;
                float dx = x - centerX;
                float dy = y - centerY;
                // Angle = starting angle plus the finger's rotation about the band center since
                // touch-down, with the sign flipped because screen y points down. Example:
                // starting angle 0, touch-down right of the center and the finger now straight
                // below gives 0 - π/2 - 0 = -π/2.
                float agl = angle + (-(float) Math.atan2(dy, dx));

                dx = downPoint.x - centerX;
                dy = downPoint.y - centerY;
                agl -= (-(float) Math.atan2(dy, dx));
                // Java's % keeps the sign of the dividend, so negative results are shifted up by
                // 2π; the -π/2 above becomes 3π/2, and the stored angle always lies in [0, 2π).
                dy = agl % (float) (2 * Math.PI);
                if (dy < 0) {
                    dy += (float) (2 * Math.PI);
                }
                linearData.angle = dy;
            }
            focusView.setLinearData(linearData);
        }

        focusView.requestRender();
        focusLayerView.invalidate();
    }

    /**
     * Result of hitTest that tells dragFocus what to change.
     */
    public enum TouchTarget {
        UNDEFINED,
        CIRCLE_FOCUS_CENTER,
        CIRCLE_FOCUS_INNER_RADIUS,
        CIRCLE_FOCUS_OUTER_RADIUS,
        LINEAR_FOCUS_CENTER,
        LINEAR_FOCUS_INNER_DISTANCE,
        LINEAR_FOCUS_OUTER_DISTANCE,
        LINEAR_FOCUS_ANGLE,
    }
}
