/*
 * Cools the image in one shader pass. Each pixel is un-premultiplied, red is scaled down and blue
 * up, and saturation is cut to 85% with contrast raised 1.1 about mid grey. The result is then
 * blended with the source by intensity and premultiplied again.
 */
package com.jaltetix.photo.editor.render.effect;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * A cool white balance: towards blue and cyan, slightly less saturated, slightly more contrast.
 */
public class CoolFilter extends FilterBase {

    /**
     * Worked example: a mid grey of 0.5 becomes (0.44, 0.52, 0.6) before the desaturation step.
     * Alpha is floored at 0.001 so transparent pixels do not divide by zero.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 src = c.rgb / max(c.a, 0.001);\n"
            + "    vec3 rgb = src * vec3(0.88, 1.0, 1.12) + vec3(0.0, 0.02, 0.04);\n"
            + "    rgb = mix(vec3(dot(rgb, vec3(0.299, 0.587, 0.114))), rgb, 0.85);\n"
            + "    rgb = (rgb - 0.5) * 1.1 + 0.5;\n"
            + "    gl_FragColor = vec4(mix(src, clamp(rgb, 0.0, 1.0), intensity) * c.a, c.a);\n"
            + "}\n";

    public CoolFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Like every uniform, this is queued and uploaded at the next draw, so it is set again for
        // each new program. At 1 the output is the full effect; at 0 it would be the source.
        setFloat("intensity", 1f);
    }
}
