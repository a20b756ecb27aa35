package com.jaltetix.photo.editor.render.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.jaltetix.photo.editor.image.FloatBuffers;
import com.jaltetix.photo.editor.image.ShaderUtils;
import com.jaltetix.photo.editor.texture.Texture;

import java.nio.FloatBuffer;

/**
 * Stamps a brush image into the bound framebuffer, for the brush views. Points are target
 * pixels with y down, so the target's first row is its top row. Colours are premultiplied.
 */
public class BrushStamper {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec4 color;\n"
            + "uniform float picture;\n"
            + "void main() {\n"
            + "    vec4 b = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = mix(color * b.a, b, picture);\n"
            + "}\n";

    /** Two triangles per stamp, as offsets of the corners from its centre. */
    private static final float[] CORNER_X = {-1f, 1f, -1f, 1f, 1f, -1f};
    private static final float[] CORNER_Y = {-1f, -1f, 1f, -1f, 1f, 1f};

    private int program;
    private Texture brush = new Texture();
    private String brushPath;

    /**
     * Builds the program in the current context; the brush is loaded again on the next stamp.
     */
    public void init() {
        program = ShaderUtils.createProgram(FilterBase.NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new IllegalStateException("Could not create the brush program");
        }
        brush = new Texture();
        brushPath = null;
    }

    /**
     * Loads the brush image (an asset) unless it is the one already loaded.
     */
    public void setBrush(Context context, String assetPath) {
        if (!assetPath.equals(brushPath)) {
            brush.release();
            brush = new Texture().loadFromAsset(context, assetPath);
            brushPath = assetPath;
        }
    }

    /**
     * Stamps the brush, size pixels square, centred on each (x, y) of points in a target of
     * targetWidth x targetHeight. picture stamps the brush's own colours, otherwise its alpha in
     * color; erase takes the brush's alpha away from the target instead of adding.
     */
    public void stamp(float[] points, float size, int targetWidth, int targetHeight, float[] color,
                      boolean picture, boolean erase) {
        int count = points.length / 2;
        float[] vertices = new float[count * 12];
        float[] coords = new float[count * 12];
        for (int i = 0; i < count; i++) {
            float x = points[2 * i] / targetWidth * 2f - 1f;
            float y = points[2 * i + 1] / targetHeight * 2f - 1f;
            for (int k = 0; k < 6; k++) {
                vertices[i * 12 + 2 * k] = x + CORNER_X[k] * size / targetWidth;
                vertices[i * 12 + 2 * k + 1] = y + CORNER_Y[k] * size / targetHeight;
                coords[i * 12 + 2 * k] = (CORNER_X[k] + 1f) / 2f;
                coords[i * 12 + 2 * k + 1] = (CORNER_Y[k] + 1f) / 2f;
            }
        }
        FloatBuffer vertexBuffer = FloatBuffers.toFloatBuffer(vertices, 0);
        FloatBuffer coordBuffer = FloatBuffers.toFloatBuffer(coords, 0);

        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(erase ? GLES20.GL_ZERO : GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, brush.getTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "color"), 1, color, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "picture"), picture ? 1f : 0f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 6);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * The points from (fromX, fromY) towards (toX, toY) every spacing pixels, the start left out:
     * a stroke stamps at these and goes on from the last one.
     */
    public static float[] spaced(float fromX, float fromY, float toX, float toY, float spacing) {
        float dx = toX - fromX;
        float dy = toY - fromY;
        float length = (float) Math.hypot(dx, dy);
        int count = (int) (length / spacing);
        float[] points = new float[count * 2];
        for (int i = 1; i <= count; i++) {
            points[2 * i - 2] = fromX + dx * i * spacing / length;
            points[2 * i - 1] = fromY + dy * i * spacing / length;
        }
        return points;
    }
}
