/*
 * Draws a bitmap through a FilterGroup on a GLSurfaceView's GL thread. The group starts with one
 * NONE filter, and setFilter swaps out its last filter, so a chosen filter replaces the previous
 * one instead of stacking. setBitmap only records the bitmap; onDrawFrame uploads it when it
 * differs from loadedBitmap, because the upload needs the GL context. A failure in
 * onSurfaceCreated clears ready, after which no frames are drawn.
 */
package com.jaltetix.photo.editor.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jaltetix.photo.editor.adapter.FilterFactory;
import com.jaltetix.photo.editor.render.type.FilterType;
import com.jaltetix.photo.editor.render.filter.FilterBase;
import com.jaltetix.photo.editor.render.filter.FilterGroup;
import com.jaltetix.photo.editor.texture.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer {

    private FilterGroup filterGroup;
    private Texture textureLoader;
    private Bitmap bitmap = null;
    /**
     * The bitmap whose texture is loaded; a different bitmap is uploaded on the next frame.
     */
    private Bitmap loadedBitmap = null;
    private GLSurfaceView surfaceView;
    /**
     * Cleared only by an IllegalStateException in onSurfaceCreated; every later frame is skipped.
     */
    private boolean ready = true;
    private Context context;

    public ImageRenderer(Context context, Bitmap bitmap) {
        this.context = context;
        filterGroup = new FilterGroup();
        textureLoader = new Texture();
        this.bitmap = bitmap;
        FilterBase filter = FilterFactory.createFilter(FilterType.NONE, context);
        filter.setFlipped(false);
        filterGroup.addFilter(filter);
    }

    public void setSurfaceView(GLSurfaceView glSurfaceView) {
        this.surfaceView = glSurfaceView;
    }

    public void setBitmap(final Bitmap bitmap, final boolean initFilters) {

        // A null bitmap is ignored, so the previous bitmap keeps being drawn.
        if (bitmap == null) return;

        // The upload needs the GL context, so onDrawFrame does it on the GL thread.
        this.bitmap = bitmap;
    }

    public void setFilter(FilterType filterType) {
        if(filterType == null) {
            return;
        }
        FilterBase filter = FilterFactory.createFilter(filterType, context);
        filter.setFlipped(false);
        filterGroup.replaceLastFilter(filter);
    }

    @Override public void onDrawFrame(GL10 gl10) {
        if (bitmap == null || !ready) {
            return;
        }
        // The comparison is by reference, so setting the same Bitmap object again does not
        // re-upload it, even if its pixels changed.
        if (loadedBitmap != bitmap) {
            loadedBitmap = bitmap;
            textureLoader.loadFromBitmap(loadedBitmap);
        }
        filterGroup.onDraw(textureLoader.getTextureId());
    }

    @Override public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);

        if(bitmap != null && ready) {
            // With a bitmap, the filter gets the bitmap's size as its input size; otherwise the
            // surface size is used for both.
            filterGroup.onOutputSizeChanged(width, height, bitmap.getWidth(),
                    bitmap.getHeight());
        } else {
            filterGroup.onOutputSizeChanged(width, height, width, height);
        }
    }

    @Override public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(0, 0, 0, 1);
        try {
            filterGroup.onInit();
            if (bitmap != null) {
                // Recording loadedBitmap here keeps the next frame from uploading the same bitmap
                // a second time.
                loadedBitmap = bitmap;
                textureLoader.loadFromBitmap(loadedBitmap);
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            ready = false;
        }

    }
}
