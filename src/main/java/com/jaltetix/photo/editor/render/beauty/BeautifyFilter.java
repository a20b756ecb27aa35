package com.jaltetix.photo.editor.render.beauty;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * Skin smoothing: an edge-preserving average of nearby pixels (neighbours of a similar colour
 * count more), used where the image has little detail, plus a slight brightening.
 */
public class BeautifyFilter extends FilterBase {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float smoothing;\n"
            + "uniform float brightness;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            // One step is a pixel, or 1/400 of the shorter side on large images.
            + "    vec2 st = texelSize * max(1.0, 0.0025 / max(texelSize.x, texelSize.y));\n"
            + "    vec3 sum = c.rgb;\n"
            + "    float total = 1.0;\n"
            // 16 taps on a spiral from 2 to 7 steps out, turning 135 degrees each.
            + "    for (int i = 0; i < 16; i++) {\n"
            + "        float a = float(i) * 2.35619;\n"
            + "        vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(cos(a), sin(a)) * (2.0 + float(i) / 3.0) * st).rgb;\n"
            + "        float w = exp(-dot(s - c.rgb, s - c.rgb) * 40.0);\n"
            + "        sum += s * w;\n"
            + "        total += w;\n"
            + "    }\n"
            + "    vec3 soft = sum / total;\n"
            // High-pass: strong detail (eyes, edges, hair) keeps the original.
            + "    float k = smoothing * (1.0 - smoothstep(0.04, 0.2, length(c.rgb - soft)));\n"
            + "    vec3 rgb = mix(c.rgb, soft, k) / max(c.a, 0.001);\n"
            + "    rgb += brightness * rgb * (1.0 - rgb);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * c.a, c.a);\n"
            + "}\n";

    public BeautifyFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        setFloat("smoothing", 0.85f);
        setFloat("brightness", 0.15f);
    }
}
