package com.jaltetix.photo.editor.img.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jaltetix.photo.editor.image.TextureUtils;
import com.jaltetix.photo.editor.render.filter.BrushStamper;
import com.jaltetix.photo.editor.render.filter.FilterBase;
import com.jaltetix.photo.editor.render.filter.FrameBuffer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the photo fitted in the view and reveals a mosaic or blurred copy of it where the finger
 * paints. The strokes go into a mask at image size, so the result keeps the photo's size.
 */
public class MosaicGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface MosaicChangeListener {
        void onMosaicChanged();
    }

    public interface MosaicResultListener {
        void onResult(Bitmap bitmap);
    }

    /** Mosaic blocks and blur cells across the longer side of the photo. */
    private static final int MOSAIC_BLOCKS = 32;
    private static final int BLUR_CELLS = 48;
    private static final float[] MASK_COLOR = {1f, 1f, 1f, 1f};

    private final CompositeFilter composite = new CompositeFilter();
    private final BrushStamper stamper = new BrushStamper();
    /** GL work queued on the UI thread, run at the next frame on the GL thread. */
    private final List<Runnable> pending = new ArrayList<>();

    private Bitmap bitmap;
    private MosaicChangeListener changeListener;
    private MosaicResultListener resultListener;
    private int imageTexture;
    private FrameBuffer mask;
    private volatile boolean imageChanged;
    private volatile boolean effectChanged;
    private volatile boolean blur = true;
    private boolean eraser;
    private String brushPath = "drawRes/paintBrush/paintBrush0.png";
    private int minPenSize;
    private int brushSize;
    private int viewWidth;
    private int viewHeight;
    private float lastX;
    private float lastY;

    public MosaicGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The photo to paint on, with a new, empty mask (reset; a new photo always gets one). The
     * listener hears when the textures are ready.
     */
    public void setImage(Bitmap bitmap, boolean reset, MosaicChangeListener listener) {
        this.bitmap = bitmap;
        changeListener = listener;
        imageChanged = true;
        requestRender();
    }

    public void setMinPenSize(int px) {
        minPenSize = px;
    }

    public void setBrushSize(int px) {
        brushSize = px;
    }

    /** A round brush that reveals the effect. */
    public void setPaintMode() {
        eraser = false;
    }

    /** A patterned brush that reveals the effect in its shape. */
    public void setMosaicBrushMode() {
        eraser = false;
    }

    /** Stamps hide the effect again. */
    public void setEraserMode() {
        eraser = true;
    }

    public void setBrushImagePath(String assetPath) {
        brushPath = assetPath;
    }

    /**
     * "blur" reveals a blurred copy, anything else ("mosaic") a pixelated one.
     */
    public void setEffect(String effect) {
        blur = "blur".equals(effect);
        effectChanged = true;
        requestRender();
    }

    /**
     * Renders the photo with the painted effect at its own size and hands it over on the main
     * thread.
     */
    public void requestResult(MosaicResultListener listener) {
        resultListener = listener;
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || viewWidth == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float size = Math.max(minPenSize, brushSize);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            stamp(new float[]{x, y}, size);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] points = BrushStamper.spaced(lastX, lastY, x, y, size / 4f);
            if (points.length > 0) {
                lastX = points[points.length - 2];
                lastY = points[points.length - 1];
                stamp(points, size);
            }
        }
        return true;
    }

    /**
     * Queues stamps at view points, converted to image pixels of the fitted photo.
     */
    private void stamp(float[] viewPoints, float viewSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
        float offsetX = (viewWidth - width * scale) / 2f;
        float offsetY = (viewHeight - height * scale) / 2f;
        final float[] points = new float[viewPoints.length];
        for (int i = 0; i < points.length; i += 2) {
            points[i] = (viewPoints[i] - offsetX) / scale;
            points[i + 1] = (viewPoints[i + 1] - offsetY) / scale;
        }
        final float size = viewSize / scale;
        final boolean erase = eraser;
        final String path = brushPath;
        synchronized (pending) {
            pending.add(() -> {
                stamper.setBrush(getContext(), path);
                mask.bind();
                stamper.stamp(points, size, width, height, MASK_COLOR, false, erase);
            });
        }
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context: everything is built again in it; the names of the old one went with it.
        composite.onInit();
        stamper.init();
        mask = null;
        imageTexture = 0;
        composite.effectTexture = 0;
        imageChanged = true;
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (bitmap != null) {
            composite.onOutputSizeChanged(width, height, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (bitmap == null) {
            return;
        }
        if (imageChanged) {
            loadImage();
        }
        if (effectChanged) {
            buildEffect();
        }
        synchronized (pending) {
            for (Runnable runnable : pending) {
                runnable.run();
            }
            pending.clear();
        }
        if (resultListener != null) {
            deliverResult();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0x0d / 255f, 0x0d / 255f, 0x0d / 255f, 1f);
        composite.onDraw(imageTexture);
    }

    private void loadImage() {
        imageChanged = false;
        GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
        imageTexture = TextureUtils.createTextureFromBitmap(bitmap, null);
        if (mask != null) {
            mask.release();
        }
        mask = new FrameBuffer(bitmap.getWidth(), bitmap.getHeight());
        mask.bind();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        composite.maskTexture = mask.getTextureId();
        composite.onOutputSizeChanged(viewWidth, viewHeight, bitmap.getWidth(), bitmap.getHeight());
        buildEffect();
    }

    /**
     * The effect texture is the photo shrunk to a few dozen pixels: drawn with nearest sampling it
     * shows as mosaic blocks, smoothed by the shader it shows as a blur.
     */
    private void buildEffect() {
        effectChanged = false;
        boolean blurred = blur;
        Bitmap small = shrink(bitmap, blurred ? BLUR_CELLS : MOSAIC_BLOCKS);
        GLES20.glDeleteTextures(1, new int[]{composite.effectTexture}, 0);
        composite.effectTexture = TextureUtils.createTextureFromBitmap(small, null);
        if (!blurred) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, composite.effectTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        composite.blur = blurred;
        composite.effectTexelX = 1f / small.getWidth();
        composite.effectTexelY = 1f / small.getHeight();
        if (changeListener != null) {
            post(changeListener::onMosaicChanged);
        }
    }

    /**
     * The picture with at most maxSide pixels on its longer side. It is halved step by step first,
     * so that every small pixel averages the area it covers.
     */
    static Bitmap shrink(Bitmap source, int maxSide) {
        Bitmap small = source;
        while (Math.max(small.getWidth(), small.getHeight()) > maxSide * 2) {
            small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2),
                    Math.max(1, small.getHeight() / 2), true);
        }
        float scale = (float) maxSide / Math.max(small.getWidth(), small.getHeight());
        return Bitmap.createScaledBitmap(small, Math.max(1, Math.round(small.getWidth() * scale)),
                Math.max(1, Math.round(small.getHeight() * scale)), true);
    }

    private void deliverResult() {
        final MosaicResultListener listener = resultListener;
        resultListener = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameBuffer target = new FrameBuffer(width, height);
        target.bind();
        // Drawn upside down into the framebuffer, whose first row is then the photo's top row.
        composite.setFlipped(true);
        composite.onOutputSizeChanged(width, height, width, height);
        composite.onDraw(imageTexture);
        final Bitmap result = target.readBitmap();
        target.release();
        composite.setFlipped(false);
        composite.onOutputSizeChanged(viewWidth, viewHeight, width, height);
        post(() -> listener.onResult(result));
    }

    /**
     * The photo mixed with the effect by the mask's coverage.
     */
    private static class CompositeFilter extends FilterBase {

        private static final String FRAGMENT_SHADER = ""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"  // effect
                + "uniform sampler2D inputImageTexture3;\n"  // mask
                + "uniform vec2 effectTexel;\n"
                + "uniform float blur;\n"
                + "vec4 effect(float x, float y, float w) {\n"
                + "    return texture2D(inputImageTexture2, textureCoordinate + vec2(x, y) * effectTexel) * w;\n"
                + "}\n"
                + "void main() {\n"
                + "    vec4 e = effect(0.0, 0.0, 1.0);\n"
                + "    if (blur > 0.5) {\n"
                // A 3x3 tent over the small picture smooths its bilinear enlargement.
                + "        e = effect(0.0, 0.0, 0.25) + effect(1.0, 0.0, 0.125) + effect(-1.0, 0.0, 0.125)\n"
                + "          + effect(0.0, 1.0, 0.125) + effect(0.0, -1.0, 0.125) + effect(1.0, 1.0, 0.0625)\n"
                + "          + effect(-1.0, 1.0, 0.0625) + effect(1.0, -1.0, 0.0625) + effect(-1.0, -1.0, 0.0625);\n"
                + "    }\n"
                + "    float m = texture2D(inputImageTexture3, textureCoordinate).a;\n"
                + "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), e, m);\n"
                + "}\n";

        int effectTexture;
        int maskTexture;
        boolean blur;
        float effectTexelX;
        float effectTexelY;

        CompositeFilter() {
            super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        }

        @Override
        protected void onDrawArraysPre() {
            TextureUtils.bindTextureToUniform(effectTexture, GLES20.GL_TEXTURE1,
                    GLES20.glGetUniformLocation(program, "inputImageTexture2"), 1);
            TextureUtils.bindTextureToUniform(maskTexture, GLES20.GL_TEXTURE2,
                    GLES20.glGetUniformLocation(program, "inputImageTexture3"), 2);
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "effectTexel"), effectTexelX, effectTexelY);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "blur"), blur ? 1f : 0f);
        }
    }
}
