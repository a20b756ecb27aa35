/*
 * Draws a bitmap through a FocusBlurFilter on a GL ES 2.0 surface that renders only on request,
 * and can capture the blurred image at the bitmap's own size. setImageBitmap must come before the
 * surface is created, when the bitmap is uploaded as a texture and the filter is set up;
 * onSurfaceChanged then records the view size. Each frame rebuilds the quad from the image and
 * view sizes and draws it through the filter. requestResult flags the next frame to render this
 * same renderer offscreen and post the captured Bitmap to the listener on the main thread.
 */
package com.jaltetix.photo.editor.img.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.jaltetix.photo.editor.texture.Texture;
import com.jaltetix.photo.editor.img.OffscreenRenderer;
import com.jaltetix.photo.editor.img.focus.FocusController.CircleData;
import com.jaltetix.photo.editor.img.focus.FocusController.FocusMode;
import com.jaltetix.photo.editor.img.focus.FocusController.LinearData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FocusGLSurfaceView extends GLSurfaceView implements
        GLSurfaceView.Renderer {

    
    private int imageWidth;
    private int imageHeight;
    private int viewWidth, viewHeight;
    
    private int textureId = -1;
    private FocusBlurFilter blurFilter;

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    
    /**
     * Set by requestResult and consumed by the next onDrawFrame.
     */
    private boolean renderPending = false;
    
    public interface FocusResultListener {
        public void onResult(Bitmap buffer);
    }
    private FocusResultListener resultListener;
    private Bitmap bitmap;
    
    public FocusGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGL();
    }
    
    public void requestResult(FocusResultListener listener) {
        resultListener = listener;
        renderPending = true;
        super.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Set the background frame color
        GLES20.glClearColor(0x0d / 255f, 0x0d / 255f, 0x0d / 255f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        
        updateVertexBuffer();
        
        blurFilter.draw(textureId, vertexBuffer, textureBuffer);
        
        // Check if need to read pixels
        if (renderPending) {
            // Cleared before the capture, so a draw made during it does not start a second
            // capture.
            renderPending = false;
            deliverResult();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        
        GLES20.glViewport(0, 0, width, height);
        // The filter program is bound before resize runs.
        GLES20.glUseProgram(blurFilter.getProgram());
        blurFilter.resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0x0d / 255f, 0x0d / 255f, 0x0d / 255f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        
        Texture texture = new Texture();
    
        // setImageBitmap must run before the surface is created. Both the texture and setImageSize
        // read its bitmap and sizes here.
        texture.loadFromBitmap(bitmap);
        textureId = texture.getTextureId();
        
        blurFilter.init();
        blurFilter.setImageSize(imageWidth, imageHeight);
    }

    private void updateVertexBuffer() {
        // The larger ratio makes the scaled image cover both view dimensions. E.g. a 1000x500
        // image in a 500x500 view gives scale 1, iw 1000, ih 500, vw 2.0 and vh 1.0.
        float scale = Math.max(viewWidth * 1.0f / imageWidth, viewHeight * 1.0f / imageHeight);
        int iw = Math.round(imageWidth * scale);
        int ih = Math.round(imageHeight * scale);
        float vw = iw * 1.0f / viewWidth;
        float vh = ih * 1.0f / viewHeight;
        
        float[] vertices = new float[8];
        // x coordinates are divided by vh and y coordinates by vw; with the example above x stays
        // at ±1 and y becomes ±0.5.
        vertices[0] = VERTEX_COORDS[0] / vh;
        vertices[1] = VERTEX_COORDS[1] / vw;
        vertices[2] = VERTEX_COORDS[2] / vh;
        vertices[3] = VERTEX_COORDS[3] / vw;
        vertices[4] = VERTEX_COORDS[4] / vh;
        vertices[5] = VERTEX_COORDS[5] / vw;
        vertices[6] = VERTEX_COORDS[6] / vh;
        vertices[7] = VERTEX_COORDS[7] / vw;
        
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
    }
    
    private void deliverResult() {
        // The offscreen target is sized to the bitmap rather than the view.
        OffscreenRenderer offscreenRender = new OffscreenRenderer(bitmap.getWidth(), bitmap.getHeight());
        offscreenRender.setRenderer(this);
        Bitmap result = offscreenRender.captureBitmap();
        if (resultListener != null) {
            // The listener runs on the main thread, not on the thread that called onDrawFrame.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {

                        @Override
                        public void run() {
                            resultListener.onResult(result);
                        }
                    });
        }
    }

    private void initGL() {
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only after requestRender, as in requestResult.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        
        blurFilter = new FocusBlurFilter();
        
        // Direct native-order buffers at 4 bytes per float, 32 bytes for the eight coordinates, as
        // GL reads client arrays from native memory.
        vertexBuffer = ByteBuffer.allocateDirect(
                VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS).position(0);
        
        textureBuffer = ByteBuffer.allocateDirect(
                TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TEXTURE_COORDS);
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
    }

    /**
     * These setters only forward to the filter and request no render, so a change shows on the
     * next frame drawn.
     */
    public void setFocusMode(FocusMode mode) {
        blurFilter.setFocusMode(mode);
    }

    public void setCircleData(CircleData data) {
        blurFilter.setCircleData(data);
    }

    public void setLinearData(LinearData linearData) {
        blurFilter.setLinearData(linearData);
    }


    static final float[] VERTEX_COORDS = new float[] {
        -1.0f, -1.0f, 
         1.0f, -1.0f,
        -1.0f,  1.0f, 
         1.0f,  1.0f, 
    };

    /**
     * Each pair matches the vertex at the same index; v is 1 at the bottom vertices, so the
     * bitmap's first row lands at the top of the quad.
     */
    public static final float[] TEXTURE_COORDS = new float[] {
        0.0f, 1.0f, 
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f
    };
}
