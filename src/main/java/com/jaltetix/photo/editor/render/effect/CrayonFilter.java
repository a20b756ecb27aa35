/*
 * Renders the image as a crayon drawing in one pass. A 3x3 Sobel filter on the luminance finds
 * edges. Meanwhile the colour is partly greyed, posterised to six levels per channel and blended
 * 40% towards a paper colour, and the edges are then darkened over it. Its only input uniform is
 * texelSize, which FilterBase sets from the input size.
 */
package com.jaltetix.photo.editor.render.effect;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * A crayon drawing: Sobel edges of the luminance as dark strokes over flat, paler colour on light
 * paper.
 */
public class CrayonFilter extends FilterBase {

    /**
     * lum reads the global st, so main must set it before sampling. Example: with a 1000-pixel
     * shorter side, one step is 2.5 pixels. Gradient lengths below 0.15 draw no stroke, and at 0.6
     * the stroke reaches its full 85% blend.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "vec2 st;\n"
            + "float lum(float x, float y) {\n"
            + "    return dot(texture2D(inputImageTexture, textureCoordinate + vec2(x, y) * st).rgb, vec3(0.299, 0.587, 0.114));\n"
            + "}\n"
            + "void main() {\n"
            + "    st = texelSize * max(1.0, 0.0025 / max(texelSize.x, texelSize.y));\n"
            + "    float tl = lum(-1.0, -1.0), t = lum(0.0, -1.0), tr = lum(1.0, -1.0);\n"
            + "    float l = lum(-1.0, 0.0), r = lum(1.0, 0.0);\n"
            + "    float bl = lum(-1.0, 1.0), b = lum(0.0, 1.0), br = lum(1.0, 1.0);\n"
            + "    vec2 g = vec2(tr + 2.0 * r + br - tl - 2.0 * l - bl, bl + 2.0 * b + br - tl - 2.0 * t - tr);\n"
            + "    float edge = smoothstep(0.15, 0.6, length(g));\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = c.rgb / max(c.a, 0.001);\n"
            + "    rgb = mix(vec3(dot(rgb, vec3(0.299, 0.587, 0.114))), rgb, 0.6);\n"
            + "    rgb = floor(rgb * 5.0 + 0.5) / 5.0;\n"
            + "    rgb = mix(vec3(0.97, 0.95, 0.89), rgb, 0.6);\n"
            + "    rgb = mix(rgb, vec3(0.12, 0.1, 0.1), 0.85 * edge);\n"
            + "    gl_FragColor = vec4(rgb * c.a, c.a);\n"
            + "}\n";

    /**
     * The Context is not used. The shader has no uniforms to queue, so no onInit override is
     * needed.
     */
    public CrayonFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
