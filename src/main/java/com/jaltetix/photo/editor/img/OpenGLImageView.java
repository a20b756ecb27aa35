/*
 * Hosts a GLSurfaceView inside a FrameLayout and wires it to a GPUImage at construction, so
 * callers reach rendering through getGPUImage. The layout can hold an aspect ratio, and imageSize
 * can force the inner surface to an exact size. pause and resume forward to the surface, so its GL
 * thread follows the host's lifecycle.
 */
package com.jaltetix.photo.editor.img;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OpenGLImageView extends FrameLayout {

    private GPUImage gpuImage;
    private GLSurfaceView surfaceView;

    public ImageSize imageSize = null;
    private float aspectRatio = 0;

    public OpenGLImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        surfaceView = new ImageSurfaceView(context, attrs);
        addView(surfaceView);
        gpuImage = new GPUImage(getContext());
        gpuImage.attachTo(surfaceView);
    }

    public void pause() {
        surfaceView.onPause();
    }

    public void resume() {
        surfaceView.onResume();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 means no constraint, and the specs pass through unchanged.
        if (aspectRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Fits the ratio inside the offered space. With ratio 1.5 and 900x800, 900/1.5 = 600 <
            // 800, so the height becomes 600. With 1200x600, 800 is not below 600, so the width
            // becomes round(600*1.5) = 900.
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

    private class ImageSurfaceView extends GLSurfaceView {

        public ImageSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Draws the surface above the window contents instead of behind them.
            setZOrderOnTop(true);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            if(imageSize != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public static class ImageSize {
        int width;
        int height;
    }
}
