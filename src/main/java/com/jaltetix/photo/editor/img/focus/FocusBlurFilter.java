/*
 * Blurs a texture around a focus shape for one draw call in an OpenGL ES 2.0 context. init must
 * run in that context before draw, and again after a new context, because the program id belongs
 * to the context it was built in. draw uploads the shape's centre, edges and ratio or angle in the
 * image pixels given by setImageSize, then draws the four vertices of the given buffers as a
 * triangle strip with the texture on unit 0.
 */
package com.jaltetix.photo.editor.img.focus;

import android.opengl.GLES20;

import com.jaltetix.photo.editor.image.ShaderUtils;
import com.jaltetix.photo.editor.img.focus.FocusController.CircleData;
import com.jaltetix.photo.editor.img.focus.FocusController.FocusMode;
import com.jaltetix.photo.editor.img.focus.FocusController.LinearData;
import com.jaltetix.photo.editor.render.filter.FilterBase;

import java.nio.FloatBuffer;

/**
 * Draws the image sharp inside the focus shape, with a blur that grows from its inner edge to its
 * outer edge and stays at full strength beyond. The setters may be called from the UI thread:
 * they keep the shape, and draw uploads it.
 */
public class FocusBlurFilter {

    /**
     * For a circle, d is the length of (p.x, p.y / ratio), so ratio 2 doubles the vertical radius;
     * for a band, at angle 0 the direction is (0, -1), so d is |p.y|. With inner 100 and outer
     * 200, a pixel at d 150 gets t 0.5: half-mixed, with a blur disc of half maxRadius. Mode 0
     * gives t 0, so every pixel comes out sharp.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 imageSize;\n"
            + "uniform float mode;\n"       // 0 none, 1 circle, 2 linear
            + "uniform vec3 region;\n"      // centre x, y; circle: ratio, linear: angle
            + "uniform vec2 edges;\n"       // inner, outer
            + "uniform float maxRadius;\n"  // blur radius beyond the outer edge, in pixels
            + "void main() {\n"
            + "    vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 p = textureCoordinate * imageSize - region.xy;\n"
            + "    float d = mode < 1.5 ? length(vec2(p.x, p.y / region.z))\n"
            + "            : abs(dot(vec2(sin(-region.z), -cos(-region.z)), p));\n"
            + "    float t = mode < 0.5 ? 0.0 : smoothstep(edges.x, edges.y, d);\n"
            + "    if (t <= 0.0) {\n"
            + "        gl_FragColor = sharp;\n"
            + "        return;\n"
            + "    }\n"
            // 32 taps on a golden-angle spiral filling a disc of radius t * maxRadius.
            + "    vec4 sum = sharp;\n"
            + "    for (int i = 1; i < 32; i++) {\n"
            + "        float f = float(i);\n"
            + "        vec2 o = vec2(cos(f * 2.39996), sin(f * 2.39996)) * sqrt(f / 31.0) * t * maxRadius;\n"
            + "        sum += texture2D(inputImageTexture, textureCoordinate + o / imageSize);\n"
            + "    }\n"
            + "    gl_FragColor = mix(sharp, sum / 32.0, t);\n"
            + "}\n";

    private int program;
    /**
     * The defaults of 1 keep the shader's division by imageSize away from zero before setImageSize
     * is called.
     */
    private int imageWidth = 1;
    private int imageHeight = 1;
    private FocusMode mode = FocusMode.NONE;
    private CircleData circleData;
    private LinearData linearData;

    public FocusBlurFilter() {
    }

    /**
     * Builds the program in the current context (again for each context it is called in).
     */
    public void init() {
        // A result of 0 is taken as a failed compile or link.
        program = ShaderUtils.createProgram(FilterBase.NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new IllegalStateException("Could not create the focus program");
        }
    }

    public int getProgram() {
        return program;
    }

    /**
     * Only sets the viewport; the shape and image size are unchanged.
     */
    public void resize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * The image size the focus data is measured in.
     */
    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setFocusMode(FocusMode mode) {
        this.mode = mode;
    }

    public void setCircleData(CircleData data) {
        circleData = data;
    }

    public void setLinearData(LinearData data) {
        linearData = data;
    }

    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texcoord) {
        // Uniforms go to the program in use, so this must come before the uniform calls below.
        GLES20.glUseProgram(program);
        // The mode stays 0 when the chosen shape has no data yet; region and edges are then not
        // uploaded, and the shader ignores them.
        float shape = 0f;
        if (mode == FocusMode.CIRCLE && circleData != null) {
            shape = 1f;
            uniform3("region", circleData.centerX, circleData.centerY, circleData.ratio);
            uniform2("edges", circleData.innerRadius, circleData.outerRadius);
        } else if (mode == FocusMode.LINEAR && linearData != null) {
            shape = 2f;
            uniform3("region", linearData.centerX, linearData.centerY, linearData.angle);
            uniform2("edges", linearData.innerDistance, linearData.outerDistance);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "mode"), shape);
        uniform2("imageSize", imageWidth, imageHeight);
        // The full blur radius is 2% of the longer image side: for a 4000 by 3000 image, 80
        // pixels.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "maxRadius"),
                Math.max(imageWidth, imageHeight) * 0.02f);

        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Rewinds each buffer so the attribute data is read from its first vertex, whatever
        // position earlier reads left.
        vertex.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(position);
        texcoord.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, texcoord);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Unit 0 matches the texture bound on GL_TEXTURE0 just above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    /**
     * Looks the location up on every call; a name the program lacks gives -1, which glUniform
     * ignores.
     */
    private void uniform2(String name, float x, float y) {
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, name), x, y);
    }

    private void uniform3(String name, float x, float y, float z) {
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, name), x, y, z);
    }
}
