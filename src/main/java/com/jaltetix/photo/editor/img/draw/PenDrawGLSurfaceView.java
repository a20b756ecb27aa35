package com.jaltetix.photo.editor.img.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jaltetix.photo.editor.render.filter.BrushStamper;
import com.jaltetix.photo.editor.render.filter.FilterBase;
import com.jaltetix.photo.editor.render.filter.FrameBuffer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A transparent surface over the photo on which the finger draws: with a colour brush (the soft
 * brush stamped densely in the pen colour, thinner when moving fast), with an image brush (the
 * brush picture stamped about every brush size) or with an eraser. The strokes live in a
 * view-sized layer.
 */
public class PenDrawGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface CaptureListener {
        void onCaptured(Bitmap bitmap);
    }

    private static final int COLOR_BRUSH = 0;
    private static final int IMAGE_BRUSH = 1;
    private static final int ERASER = 2;
    /** Finger speed, in pixels per millisecond, at which the colour brush is thinnest. */
    private static final float FAST = 3f;

    private final FilterBase display = new FilterBase();
    private final BrushStamper stamper = new BrushStamper();
    /** GL work queued on the UI thread, run at the next frame on the GL thread. */
    private final List<Runnable> pending = new ArrayList<>();

    private FrameBuffer layer;
    private CaptureListener captureListener;
    private int viewWidth;
    private int viewHeight;
    private int brush = IMAGE_BRUSH;
    private int penColor = Color.BLACK;
    private String brushPath = "drawRes/paintBrush/paintBrush0.png";
    private int minPenSize;
    private int brushSize;
    private float strokeSize;
    private float lastX;
    private float lastY;
    private float eventX;
    private float eventY;
    private long eventTime;

    public PenDrawGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setPenColor(int argb) {
        penColor = argb;
    }

    public void useEraser() {
        brush = ERASER;
    }

    public void useColorBrush() {
        brush = COLOR_BRUSH;
    }

    public void useImageBrush() {
        brush = IMAGE_BRUSH;
    }

    public void setBrushImagePath(String assetPath) {
        brushPath = assetPath;
    }

    public void setMinPenSize(int px) {
        minPenSize = px;
    }

    public void setBrushSize(int px) {
        brushSize = px;
    }

    /**
     * Hands a new view-sized bitmap holding only the strokes (transparent elsewhere) to the
     * listener on the main thread.
     */
    public void captureDrawing(CaptureListener listener) {
        captureListener = listener;
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewWidth == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            strokeSize = brushSize;
            lastX = x;
            lastY = y;
            stamp(new float[]{x, y});
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (brush == COLOR_BRUSH) {
                // Faster strokes are thinner, down to minPenSize; the change is eased.
                float speed = (float) Math.hypot(x - eventX, y - eventY)
                        / Math.max(1L, event.getEventTime() - eventTime);
                float target = brushSize - (brushSize - minPenSize) * Math.min(1f, speed / FAST);
                strokeSize = strokeSize * 0.7f + target * 0.3f;
            }
            float spacing = brush == IMAGE_BRUSH ? brushSize : brush == COLOR_BRUSH ? strokeSize / 8f : strokeSize / 4f;
            float[] points = BrushStamper.spaced(lastX, lastY, x, y, spacing);
            if (points.length > 0) {
                lastX = points[points.length - 2];
                lastY = points[points.length - 1];
                stamp(points);
            }
        }
        eventX = x;
        eventY = y;
        eventTime = event.getEventTime();
        return true;
    }

    private void stamp(final float[] points) {
        final int type = brush;
        final float size = type == IMAGE_BRUSH ? brushSize : strokeSize;
        final String path = brushPath;
        float alpha = Color.alpha(penColor) / 255f;
        final float[] color = {Color.red(penColor) / 255f * alpha, Color.green(penColor) / 255f * alpha,
                Color.blue(penColor) / 255f * alpha, alpha};
        synchronized (pending) {
            pending.add(() -> {
                stamper.setBrush(getContext(), path);
                layer.bind();
                stamper.stamp(points, size, viewWidth, viewHeight, color, type == IMAGE_BRUSH, type == ERASER);
            });
        }
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context: everything is built again in it; the strokes of the old one are gone.
        display.onInit();
        stamper.init();
        layer = null;
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (layer == null || width != viewWidth || height != viewHeight) {
            if (layer != null) {
                layer.release();
            }
            layer = new FrameBuffer(width, height);
            layer.bind();
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        viewWidth = width;
        viewHeight = height;
        display.onOutputSizeChanged(width, height, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (pending) {
            for (Runnable runnable : pending) {
                runnable.run();
            }
            pending.clear();
        }
        if (captureListener != null) {
            final CaptureListener listener = captureListener;
            captureListener = null;
            // The layer's first row is the view's top row, as a bitmap's is.
            final Bitmap strokes = layer.readBitmap();
            post(() -> listener.onCaptured(strokes));
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        display.onDraw(layer.getTextureId());
    }
}
