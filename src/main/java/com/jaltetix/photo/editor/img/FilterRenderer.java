/*
 * Renders one bitmap through a single filter built from a FilterType, acting as a GLSurfaceView
 * renderer. onSurfaceCreated initializes the filter and uploads the bitmap into the texture.
 * onSurfaceChanged sets the viewport and output size, and onDrawFrame draws the texture through
 * the filter. If setup throws IllegalStateException, enabled turns false, and later frames and
 * size changes skip the filter.
 */
package com.jaltetix.photo.editor.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jaltetix.photo.editor.adapter.FilterFactory;
import com.jaltetix.photo.editor.render.type.FilterType;
import com.jaltetix.photo.editor.render.filter.FilterBase;
import com.jaltetix.photo.editor.texture.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterRenderer implements GLSurfaceView.Renderer {

    private FilterBase filter;
    private Texture textureLoader;
    private Bitmap bitmap = null;

    /**
     * Cleared only when onSurfaceCreated fails, and nothing sets it back to true.
     */
    private boolean enabled = true;

    public FilterRenderer(Context context, Bitmap bitmap, FilterType filterType) {
        FilterBase filter = FilterFactory.createFilter(filterType, context);
        filter.setFlipped(false);
        this.filter = filter;
        textureLoader = new Texture();
        this.bitmap = bitmap;
    }

    @Override public void onDrawFrame(GL10 gl10) {
        if (!enabled) {
            return;
        }
        filter.onDraw(textureLoader.getTextureId());
    }

    @Override public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The viewport is set even when disabled, so it still follows the surface size.
        GLES20.glViewport(0, 0, width, height);
        if (!enabled) {
            return;
        }
        filter.onOutputSizeChanged(width, height, width, height);
    }

    @Override public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        try {
            filter.onInit();
            textureLoader.loadFromBitmap(bitmap);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            enabled = false;
        }
    }
}
