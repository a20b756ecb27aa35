/*
 * Draws a bitmap through one AdjustFilter on a GLSurfaceView's GL thread. Its setters forward
 * brightness, contrast, hue and the other values straight to that filter. setBitmap only records
 * the bitmap; onDrawFrame uploads it when it is not the one already loaded, because the upload
 * needs the GL context. onSurfaceCreated initializes the filter and uploads any bitmap already
 * set.
 */
package com.jaltetix.photo.editor.img.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jaltetix.photo.editor.render.adjust.AdjustFilter;
import com.jaltetix.photo.editor.texture.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AdjustRenderer implements GLSurfaceView.Renderer {

    private AdjustFilter adjustFilter;
    private Texture textureLoader;
    private Bitmap bitmap = null;
    /**
     * The bitmap whose texture is loaded; a different bitmap is uploaded on the next frame.
     */
    private Bitmap loadedBitmap = null;

    public AdjustRenderer(Context context, Bitmap bitmap) {
        adjustFilter = new AdjustFilter(context);
        textureLoader = new Texture();
        this.bitmap = bitmap;
    }

    /**
     * Only the filter is updated here. With the render-on-request mode that AdjustGPUImage sets,
     * the change appears on the next requested frame.
     */
    public void setBrightness(float brightness) {
        adjustFilter.setBrightness(brightness);
    }
    public void setContrast(float contrast) {
        adjustFilter.setContrast(contrast);
    }

    public void setBitmap(final Bitmap bitmap) {

        // Null is ignored, and the current bitmap stays in use.
        if (bitmap == null) return;

        // The upload needs the GL context, so onDrawFrame does it on the GL thread.
        this.bitmap = bitmap;
    }

    @Override public void onDrawFrame(GL10 gl10) {
        if (bitmap == null) {
            return;
        }
        // The comparison is by reference, so passing the same Bitmap object again does not
        // re-upload it.
        if (loadedBitmap != bitmap) {
            loadedBitmap = bitmap;
            textureLoader.loadFromBitmap(loadedBitmap);
        }
        adjustFilter.onDraw(textureLoader.getTextureId());
    }

    @Override public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);

        if(bitmap != null) {
            // The filter gets the bitmap's size as its input size; before any bitmap is set, the
            // surface size is used for both.
            adjustFilter.onOutputSizeChanged(width, height, bitmap.getWidth(),
                    bitmap.getHeight());
        } else {
            adjustFilter.onOutputSizeChanged(width, height, width, height);
        }
    }

    @Override public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(0, 0, 0, 1);

        adjustFilter.onInit();
        if (bitmap != null) {
            // Marking it loaded here stops the next frame from uploading the same bitmap again.
            loadedBitmap = bitmap;
            textureLoader.loadFromBitmap(loadedBitmap);
        }
    }

    public void setSaturation(float saturation) {
        adjustFilter.setSaturation(saturation);
    }

    public void setHue(float hue) {
        adjustFilter.setHue(hue);
    }

    public void setExposure(float exposure) {
        adjustFilter.setExposure(exposure);
    }

    public void setSharpness(float sharpness) {
        adjustFilter.setSharpness(sharpness);
    }

    public void setVignette(float vignette) {
        adjustFilter.setVignette(vignette);
    }

    public void setTemperature(float temperature) {
        adjustFilter.setTemperature(temperature);
    }

    public void setTint(float tint) {
        adjustFilter.setTint(tint);
    }
}
