/*
 * Wraps an AdjustRenderer and the GLSurfaceView it draws into. attachTo sets up OpenGL ES 2, an
 * RGBA_8888 surface and render-on-request mode. setBitmap stores the image in the renderer and
 * requests a redraw. Unlike GPUImage, it does not hand the view to the renderer.
 */
package com.jaltetix.photo.editor.img.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class AdjustGPUImage {

    private final AdjustRenderer renderer;
    private GLSurfaceView surfaceView;

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }

    public AdjustGPUImage(final Context context) {
        renderer = new AdjustRenderer(context, null);
    }

    public AdjustRenderer getRenderer() {
        return renderer;
    }

    public void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    public void attachTo(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // In RENDERMODE_WHEN_DIRTY nothing is drawn until a request, so one is made right after
        // attaching.
        surfaceView.requestRender();
    }

    public void setBitmap(Bitmap image) {
        renderer.setBitmap(image);
        requestRender();
    }
}
