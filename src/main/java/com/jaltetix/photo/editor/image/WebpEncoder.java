/*
 * Encodes a bitmap to WebP bytes through a native libwebp binding, loaded when the class is
 * initialized. The pixels are copied into a heap buffer and passed with width, height and row
 * stride. ARGB_8888 and RGB_565 bitmaps are encoded directly, and any other config is first copied
 * to ARGB_8888.
 */
package com.jaltetix.photo.editor.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import java.nio.ByteBuffer;

public class WebpEncoder {
    public WebpEncoder() {
    }

    public static byte[] encode(Bitmap bitmap, int quality) {
        int bytes = androidx.core.graphics.BitmapCompat.getAllocationByteCount(bitmap);
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        // Row stride is the allocation divided by height; a 512x512 ARGB_8888 bitmap gives 1048576
        // / 512 = 2048 bytes, 4 per pixel.
        int stride = bytes / h;
        Config config = bitmap.getConfig();
        byte[] result;
        if(config == Config.ARGB_8888) {
            result = com.google.webp.libwebp.WebPEncodeRGBA(array, w, h, stride, quality);
        } else if(config == Config.RGB_565) {
            result = com.google.webp.libwebp.WebPEncodeRGB(array, w, h, stride, quality);
        } else {
            // Other configs are converted to ARGB_8888 first
            bitmap = bitmap.copy(Config.ARGB_8888, false);
            bytes = androidx.core.graphics.BitmapCompat.getAllocationByteCount(bitmap);
            buffer = ByteBuffer.allocate(bytes);
            bitmap.copyPixelsToBuffer(buffer);
            array = buffer.array();
            // Stride is recomputed because the converted copy has its own allocation size.
            stride = bytes / h;
            result = com.google.webp.libwebp.WebPEncodeRGBA(array, w, h, stride, quality);
        }

        return result;
    }

    static {
        // If the native library fails to load, class initialization fails, and the encode call
        // that triggered it throws.
        System.loadLibrary("webp");
    }
}
