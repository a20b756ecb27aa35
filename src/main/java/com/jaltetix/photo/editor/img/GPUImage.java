/*
 * Wraps an ImageRenderer and the GLSurfaceView it draws into. attachTo sets the view up for OpenGL
 * ES 2, an RGBA_8888 surface and render-on-request, then hands the view to the renderer. setBitmap
 * passes the image on and asks for a redraw.
 */
package com.jaltetix.photo.editor.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private final ImageRenderer renderer;
    private GLSurfaceView surfaceView;

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }

    public GPUImage(final Context context) {
        renderer = new ImageRenderer(context, null);
    }

    public ImageRenderer getRenderer() {
        return renderer;
    }

    /**
     * Before attachTo there is no view, so the request is dropped instead of throwing.
     */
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
        surfaceView.requestRender();
        renderer.setSurfaceView(surfaceView);
    }

    public void setBitmap(Bitmap image) {
        renderer.setBitmap(image, false);
        requestRender();
    }
}
