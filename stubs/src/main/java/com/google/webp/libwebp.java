// Stand-in for the libwebp JNI wrapper: encodes through Bitmap.compress(WEBP) instead of native libwebp.
package com.google.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class libwebp {

    public static byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality) {
        return encode(rgba, 4, width, height, stride, quality);
    }

    public static byte[] WebPEncodeRGB(byte[] rgb, int width, int height, int stride, float quality) {
        return encode(rgb, 3, width, height, stride, quality);
    }

    /**
     * Rows are stride bytes apart; each pixel is R, G, B (and A when bytesPerPixel is 4).
     */
    private static byte[] encode(byte[] data, int bytesPerPixel, int width, int height, int stride, float quality) {
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * stride + x * bytesPerPixel;
                int a = bytesPerPixel == 4 ? data[i + 3] & 0xff : 0xff;
                colors[y * width + x] = a << 24 | (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, (int) quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
