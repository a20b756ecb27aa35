package com.jaltetix.photo.editor.render.adjust;

import android.content.Context;

import com.jaltetix.photo.editor.render.filter.FilterBase;

/**
 * The Adjust tool's one-pass filter. Every value starts neutral; the setters may be called from
 * the UI thread and reach the shader at the next draw.
 */
public class AdjustFilter extends FilterBase {

    /**
     * Temperature and tint are neutral at the slider midpoints, 6250 K and 0.15, which the
     * sliders label "0"; the shader gets them as -1..1 around that point.
     */
    private static final float NEUTRAL_TEMPERATURE = 6250f;
    private static final float TEMPERATURE_RANGE = 2250f;
    private static final float NEUTRAL_TINT = 0.15f;
    private static final float TINT_RANGE = 0.3f;

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float brightness, contrast, saturation, hue, exposure, sharpness, vignette, temperature, tint;\n"
            + "vec3 at(vec2 offset) { return texture2D(inputImageTexture, textureCoordinate + offset).rgb; }\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            // Unsharp mask from the four neighbours, then back from premultiplied colour.
            + "    vec3 n = at(vec2(texelSize.x, 0.0)) + at(vec2(-texelSize.x, 0.0)) + at(vec2(0.0, texelSize.y)) + at(vec2(0.0, -texelSize.y));\n"
            + "    vec3 rgb = (c.rgb + sharpness * (4.0 * c.rgb - n)) / max(c.a, 0.001);\n"
            + "    rgb = (rgb + brightness) * exp2(exposure);\n"
            + "    rgb = (rgb - 0.5) * contrast + 0.5;\n"
            + "    rgb = mix(vec3(dot(rgb, vec3(0.2125, 0.7154, 0.0721))), rgb, saturation);\n"
            + "    if (hue != 0.0) {\n"
            // Turns the chroma (I, Q of YIQ) by hue radians.
            + "        vec3 yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312) * rgb;\n"
            + "        yiq.yz = mat2(cos(hue), sin(hue), -sin(hue), cos(hue)) * yiq.yz;\n"
            + "        rgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703) * yiq;\n"
            + "    }\n"
            // Warmer: more red, less blue. Positive tint: towards magenta.
            + "    rgb *= vec3(1.0 + 0.12 * temperature, 1.0, 1.0 - 0.12 * temperature);\n"
            + "    rgb *= vec3(1.0 + 0.05 * tint, 1.0 - 0.08 * tint, 1.0 + 0.05 * tint);\n"
            // Darkens from the radius vignette outwards (0.7 reaches past the corners: none).
            + "    rgb *= 1.0 - smoothstep(vignette, vignette + 0.5, distance(textureCoordinate, vec2(0.5)));\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0) * c.a, c.a);\n"
            + "}\n";

    private float brightness = 0f;
    private float contrast = 1f;
    private float saturation = 1f;
    private float hue = 0f;
    private float exposure = 0f;
    private float sharpness = 0f;
    private float vignette = 0.7f;
    private float temperature = NEUTRAL_TEMPERATURE;
    private float tint = NEUTRAL_TINT;

    public AdjustFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * The program is new in each context, so every value is queued again for it.
     */
    @Override
    public void onInit() {
        super.onInit();
        setBrightness(brightness);
        setContrast(contrast);
        setSaturation(saturation);
        setHue(hue);
        setExposure(exposure);
        setSharpness(sharpness);
        setVignette(vignette);
        setTemperature(temperature);
        setTint(tint);
    }

    /** Added to each channel; 0 is neutral. */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat("brightness", brightness);
    }

    /** (c - 0.5) * contrast + 0.5; 1 is neutral. */
    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat("contrast", contrast);
    }

    /** 0 grey, 1 neutral, 2 doubled. */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat("saturation", saturation);
    }

    /** Hue turn in degrees; 0 is neutral. */
    public void setHue(float hue) {
        this.hue = hue;
        setFloat("hue", (float) Math.toRadians(hue));
    }

    /** In stops: colour times 2^exposure; 0 is neutral. */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat("exposure", exposure);
    }

    /** Unsharp-mask amount; 0 is neutral. */
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat("sharpness", sharpness);
    }

    /** Distance from the centre (in texture units) where darkening starts; 0.7 shows none. */
    public void setVignette(float vignette) {
        this.vignette = vignette;
        setFloat("vignette", vignette);
    }

    /** White balance in kelvin; higher is warmer. */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat("temperature", (temperature - NEUTRAL_TEMPERATURE) / TEMPERATURE_RANGE);
    }

    /** Green (below 0.15) to magenta (above). */
    public void setTint(float tint) {
        this.tint = tint;
        setFloat("tint", (tint - NEUTRAL_TINT) / TINT_RANGE);
    }
}
