// Colour grade through a 16x16x16 lookup cube stored as a 256x16 image: slice b (0..15) spans
// x = b*16 .. b*16+15 with red along x and green along y. Texel centres sit at (i + 0.5) / size;
// red and green are interpolated by the linear texture filter, blue between two slices here.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

vec3 lookup(vec3 c) {
    float b = c.b * 15.0;
    float b0 = floor(b);
    float b1 = min(b0 + 1.0, 15.0);
    vec2 p = vec2((c.r * 15.0 + 0.5) / 256.0, (c.g * 15.0 + 0.5) / 16.0);
    vec3 s0 = texture2D(inputImageTexture2, p + vec2(b0 / 16.0, 0.0)).rgb;
    vec3 s1 = texture2D(inputImageTexture2, p + vec2(b1 / 16.0, 0.0)).rgb;
    return mix(s0, s1, b - b0);
}

void main() {
    // Bitmaps are uploaded premultiplied: the straight colour is graded, then premultiplied again.
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(lookup(min(c.rgb / max(c.a, 0.001), 1.0)) * c.a, c.a);
}
