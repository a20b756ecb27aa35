/*
 * Gives the image a pastel glow in one pass. Twelve samples on a spiral, turning 135 degrees each,
 * count only by their brightness (luma 0.45 to 0.9). Their average, at 70%, is screened over the
 * un-premultiplied colour. Shadows are then lifted, the channels tinted and the saturation
 * lowered.
 */
package com.jaltetix.photo.editor.render.effect;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * A pastel fairy-tale look: the highlights glow softly, shadows are lifted, colours lean pink and
 * violet.
 */
public class FairyTaleFilter extends FilterBase {

    /**
     * The sample radius runs from 2 to 9.7 steps. Worked example: a pixel of 0.5 surrounded by
     * white samples screens to 1 - 0.5 * 0.3 = 0.85. The lift then maps black to 0.1 and leaves
     * white at 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            // The glow spreads about 1/40 of the shorter side.
            + "    vec2 st = texelSize * max(1.0, 0.0025 / max(texelSize.x, texelSize.y));\n"
            + "    vec3 glow = vec3(0.0);\n"
            + "    for (int i = 0; i < 12; i++) {\n"
            + "        float a = float(i) * 2.35619;\n"
            + "        vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(cos(a), sin(a)) * (2.0 + float(i) * 0.7) * st).rgb;\n"
            + "        glow += s * smoothstep(0.45, 0.9, dot(s, vec3(0.299, 0.587, 0.114)));\n"
            + "    }\n"
            + "    vec3 rgb = c.rgb / max(c.a, 0.001);\n"
            + "    rgb = 1.0 - (1.0 - rgb) * (1.0 - glow / 12.0 * 0.7);\n"
            + "    rgb = 0.1 + rgb * 0.9;\n"
            + "    rgb *= vec3(1.05, 0.94, 1.06);\n"
            + "    rgb = mix(vec3(dot(rgb, vec3(0.299, 0.587, 0.114))), rgb, 0.85);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * c.a, c.a);\n"
            + "}\n";

    /**
     * There is no onInit override because texelSize, the only uniform, comes from
     * onOutputSizeChanged.
     */
    public FairyTaleFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
