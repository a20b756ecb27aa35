package com.jaltetix.photo.editor.render.effect;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * A lomo photo: more contrast and saturation, cross-processed curves (cyan-green shadows, warm
 * highlights) and a strong vignette.
 */
public class LomoFilter extends FilterBase {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = (c.rgb / max(c.a, 0.001) - 0.5) * 1.2 + 0.5;\n"
            + "    rgb = clamp(mix(vec3(dot(rgb, vec3(0.299, 0.587, 0.114))), rgb, 1.3), 0.0, 1.0);\n"
            // Red on an S-curve, green on half of one, blue flattened into 0.12..0.88.
            + "    vec3 s = rgb * rgb * (3.0 - 2.0 * rgb);\n"
            + "    rgb = vec3(s.r, mix(rgb.g, s.g, 0.5), 0.12 + rgb.b * 0.76);\n"
            + "    rgb *= 1.0 - 0.75 * smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
            + "    gl_FragColor = vec4(rgb * c.a, c.a);\n"
            + "}\n";

    public LomoFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
