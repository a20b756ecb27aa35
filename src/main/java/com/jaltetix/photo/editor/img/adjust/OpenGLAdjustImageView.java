/*
 * Hosts a GLSurfaceView in a FrameLayout and attaches an AdjustGPUImage to it at construction,
 * exposing it through getGPUImage. requestRender goes straight to the surface, so adjustments set
 * on the renderer become visible after it is called. The layout can hold an aspect ratio, and
 * imageSize can pin the inner surface to an exact size.
 */
package com.jaltetix.photo.editor.img.adjust;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OpenGLAdjustImageView extends FrameLayout {

    private AdjustGPUImage gpuImage;
    private GLSurfaceView surfaceView;

    public AdjustImageSize imageSize = null;
    private float aspectRatio = 0;

    public OpenGLAdjustImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        surfaceView = new AdjustSurfaceView(context, attrs);
        addView(surfaceView);
        gpuImage = new AdjustGPUImage(getContext());
        gpuImage.attachTo(surfaceView);
    }

    /**
     * Needed after changing an adjustment, because the surface only draws on request.
     */
    public void requestRender() {
        surfaceView.requestRender();
    }

    public AdjustGPUImage getGPUImage() {
        return gpuImage;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Fits the ratio inside the offered space. With ratio 0.75 and 600x1000, 600/0.75 =
            // 800 < 1000, so the height becomes 800. With 600x700, 800 is not below 700, so the
            // width becomes round(700*0.75) = 525.
            if (width / aspectRatio < height ) {
                height = Math.round(width / aspectRatio);
            }
            else {
                width = Math.round(height * aspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class AdjustSurfaceView extends GLSurfaceView {

        public AdjustSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setZOrderOnTop(true);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // When imageSize is set, it overrides the parent's specs and fixes the surface at
            // exactly that width and height.
            if (imageSize != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public static class AdjustImageSize {
        int width;
        int height;
    }
}
