package com.jaltetix.photo.editor.img;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a GLSurfaceView.Renderer into a width x height pbuffer and reads the result back as a
 * Bitmap. The EGL context is current only on the constructing thread.
 */
public class OffscreenRenderer {

    EGLDisplay display;
    EGLSurface surface;
    EGLConfig config;
    EGLConfig[] configs;
    EGLContext context;
    EGL10 egl;
    Bitmap bitmap;
    GLSurfaceView.Renderer renderer;
    GL10 gl;
    int width, height;
    String threadName;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;

        int version[] = new int[2];

        /* Surface Attributes */
        int surfaceAttribs[] = {
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // version receives the major and minor EGL version.
        egl.eglInitialize(display, version);

        /* Choose Best Config */
        config = chooseConfig();

        /* Context Attributes */
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };

        /* Create Context, Surface && MakeCurrent */
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
        // The pbuffer has exactly the requested size, so glReadPixels can cover it whole.
        surface = egl.eglCreatePbufferSurface(display, config, surfaceAttribs);
        egl.eglMakeCurrent(display, surface, surface, context);

        /* Get GL Context */
        gl = (GL10) context.getGL();
        // captureBitmap and setRenderer compare against this name. Calls from any other thread are
        // skipped, because the context is current only here.
        threadName = Thread.currentThread().getName();
    }

    /* Choose Config, falling back to RGB565 if RGBA8888 fails */
    private EGLConfig chooseConfig() {

        // The first choice is 8-bit RGBA with no depth buffer. The fallback is RGB565 with a
        // 16-bit depth buffer.
        final int[] RGBA8888 = new int[] {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};

        final int[] RGB565 = new int[]{
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};

        final int[][] attribs = new int[][] {
                RGBA8888,
                RGB565
        };

        for(int index = 0; index < attribs.length; ++index) {

            try {
                int[] attrib = attribs[index];
                int[] numberConfigs = new int[1];
                // The first call passes a null array and only counts the matches. The second call
                // fills configs. The loop stops after the first attempt that finds a match.
                egl.eglChooseConfig(display, attrib, null, 0, numberConfigs);

                configs = new EGLConfig[numberConfigs[0]];
                egl.eglChooseConfig(display, attrib, configs, numberConfigs[0], numberConfigs);
                if (numberConfigs[0] > 0) {
                    break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return configs[0];
    }

    /* Read Pixel Data */
    private void readPixels() {
        // One int holds one RGBA pixel. For example, 640x480 gives 307,200 ints.
        int[] allocated = new int[this.width * this.height];

        // Allocate Buffer
        IntBuffer buffer = IntBuffer.allocate(this.width * this.height);

        // Read Pixels
        gl.glReadPixels(0, 0, this.width, this.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        int[] array = buffer.array();

        // Flip the upside down image vertically.
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < this.width; j++) {
                // GL rows start at the bottom, so source row i goes to row height-1-i. With a
                // height of 480, row 0 becomes row 479.
                allocated[((this.height - i - 1) * this.width) + j] = array[(i * width) + j];
            }
        }

        // Create Bitmap
        bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer copies the bytes without conversion, so the bitmap keeps the byte
        // order that glReadPixels wrote.
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(allocated));
    }

    /* Release Resources */
    public void release() {

        try {
            renderer.onDrawFrame(gl);
            renderer.onDrawFrame(gl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The context is unbound before the surface and context are destroyed, also when there
        // is no renderer or it failed to draw.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    /* Render and Capture Bitmap */
    public Bitmap captureBitmap() {
        // Returns null without a renderer or when called off the constructing thread.
        if(renderer == null) {
            return null;
        }
        /* Make sure in same thread */
        if (!Thread.currentThread().getName().equals(threadName)) {
            return null;
        }
        /* Draw the frame */
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);

        /* Read Pixel data */
        readPixels();

        /* Return Bitmap */
        return bitmap;
    }

    /**
     * The renderer is always stored. Its created and changed callbacks run only on the
     * constructing thread, and they receive the chosen config and the pbuffer size.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        /* Make sure in same thread */
        if (!Thread.currentThread().getName().equals(threadName)) {
            return;
        }
        this.renderer.onSurfaceCreated(gl, config);
        this.renderer.onSurfaceChanged(gl, width, height);
    }
}
