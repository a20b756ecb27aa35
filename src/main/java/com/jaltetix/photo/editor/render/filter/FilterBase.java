package com.jaltetix.photo.editor.render.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.jaltetix.photo.editor.image.FloatBuffers;
import com.jaltetix.photo.editor.image.Rotation;
import com.jaltetix.photo.editor.image.ShaderUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Draws a texture through one shader program on a quad. Without shaders of its own it passes the
 * image through unchanged. Every GL method runs on the thread whose context is current; uniform
 * setters may be called from any thread and take effect at the next onDraw.
 */
public class FilterBase {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /**
     * Quad corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     * TURN lists them in the order a quarter turn moves them (bottom-left to top-left and on).
     */
    private static final float[] UPRIGHT = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final int[] TURN = {0, 2, 3, 1};

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    protected int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    protected int outputWidth;
    protected int outputHeight;
    protected int inputWidth;
    protected int inputHeight;
    FloatBuffer cubeBuffer = FloatBuffers.toFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}, 0);
    private FloatBuffer textureBuffer;

    public FilterBase() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public FilterBase(Context context) {
        this();
    }

    public FilterBase(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        setFlipped(false);
    }

    /**
     * Texture coordinates for the quad. Upright (t = 0 at the top corners) shows a texture
     * uploaded with GLUtils.texImage2D the right way up; flipped turns it upside down, which is
     * how a picture must be drawn into a framebuffer whose first row should be its top row.
     */
    static float[] textureCoordinates(Rotation rotation, boolean flipped) {
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            int from = TURN[i];
            int to = TURN[(i + rotation.ordinal()) % 4];
            coords[2 * to] = UPRIGHT[2 * from];
            coords[2 * to + 1] = flipped ? 1f - UPRIGHT[2 * from + 1] : UPRIGHT[2 * from + 1];
        }
        return coords;
    }

    public void setFlipped(boolean flipped) {
        textureBuffer = FloatBuffers.toFloatBuffer(textureCoordinates(Rotation.NORMAL, flipped), 0);
    }

    /**
     * Builds the program in the current context. There is no "already done" guard: the same
     * filter is set up again in every context it is drawn in (on screen and offscreen), and the
     * names of an earlier context are not deleted here because they belong to that context.
     */
    public void onInit() {
        program = ShaderUtils.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            throw new IllegalStateException("Could not create the filter program");
        }
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /**
     * A quad that shows the input centred inside the output with its aspect ratio kept; equal
     * sizes give the full quad. Shaders that declare {@code uniform vec2 texelSize} get the size
     * of one input pixel.
     */
    public void onOutputSizeChanged(int outW, int outH, int inW, int inH) {
        outputWidth = outW;
        outputHeight = outH;
        inputWidth = inW;
        inputHeight = inH;
        float scale = Math.min((float) outW / inW, (float) outH / inH);
        float x = inW * scale / outW;
        float y = inH * scale / outH;
        cubeBuffer = FloatBuffers.toFloatBuffer(new float[]{-x, -y, x, -y, -x, y, x, y}, 0);
        setFloatVec2("texelSize", 1f / inW, 1f / inH);
    }

    public void onDraw(int textureId) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    void onDraw(int textureId, FloatBuffer cube, FloatBuffer coords) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        cube.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(attribPosition);
        coords.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformTexture, 0);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Called with the program in use and the input bound to unit 0, just before the quad is drawn.
     */
    protected void onDrawArraysPre() {
    }

    public void destroy() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Uniforms are looked up by name when the value is uploaded, so a value queued before onInit
     * reaches the program current at the next draw; a name the shader lacks is ignored (-1).
     */
    protected void setFloat(final String name, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value));
    }

    protected void setFloatVec2(final String name, final float x, final float y) {
        runOnDraw(() -> GLES20.glUniform2f(GLES20.glGetUniformLocation(program, name), x, y));
    }
}
