/*
 * Two independent helpers for loading photos. getMaxTextureSize sets up its own EGL display,
 * context and 1x1 pbuffer only to ask GL for its texture limit, then tears them down.
 * decodeSampledBitmap reads a URI three times: first for its bounds, then for pixels at a
 * power-of-two sample size, then for its EXIF orientation, which rotate applies through a matrix
 * copy. Nothing is kept between calls.
 */
package com.jaltetix.photo.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    /**
     * GL_MAX_TEXTURE_SIZE, read in a throw-away EGL context; 2048 when no context can be made.
     */
    public static int getMaxTextureSize(Context context) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            return DEFAULT_MAX_TEXTURE_SIZE;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return DEFAULT_MAX_TEXTURE_SIZE;
        }
        // Stays 0 if any later step fails, which picks the default at the end.
        int maxSize = 0;
        int[] configAttribs = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                && numConfigs[0] > 0) {
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            // glGetIntegerv needs a current context, and the 1x1 pbuffer gives the context a
            // surface to be current on.
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT
                    && surface != null && surface != EGL14.EGL_NO_SURFACE) {
                if (EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                    int[] size = new int[1];
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                    maxSize = size[0];
                    // Unbinds before destroying, so neither the context nor the surface is left
                    // current on this thread.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
            }
            if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, eglContext);
            }
        }
        // Reached on every path after a successful eglInitialize.
        EGL14.eglTerminate(display);
        return maxSize > 0 ? maxSize : DEFAULT_MAX_TEXTURE_SIZE;
    }

    /**
     * Decodes a content or file URI no larger than needed for reqWidth x reqHeight, turned upright
     * by its EXIF orientation. Null when the image cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header, so outWidth and outHeight are filled and no pixels are
            // allocated. An unreadable stream leaves them at -1, which gives sample size 1 and
            // then a null bitmap.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // A fresh stream each time, since the earlier one was read through and cannot be
            // rewound.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int orientation;
            // ExifInterface needs only the metadata; the orientation is ORIENTATION_NORMAL when
            // the tag is absent.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            return rotate(bitmap, orientation);
        } catch (IOException | OutOfMemoryError | SecurityException e) {
            // Running out of memory while decoding also ends in null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The smallest power of two that brings both sides within the requested size (a decoder may
     * round a sampled side up).
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 image asked for at 1080x1080 tries 1 and then 2 (2000 is still too
        // wide). At 4, ceil(4000/4) = 1000 and ceil(3000/4) = 750 both fit, so 4 is returned. The
        // requested sides must be positive for the loop to end.
        int inSampleSize = 1;
        // (n + s - 1) / s is n / s rounded up.
        while ((options.outWidth + inSampleSize - 1) / inSampleSize > reqWidth
                || (options.outHeight + inSampleSize - 1) / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Mirrored cases combine a rotation with a horizontal flip. For example, TRANSPOSE rotates
        // by 90 and then mirrors x, taking (x, y) to (-y, x) and then to (y, x), a flip across the
        // main diagonal.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // Normal or unknown orientations return the input itself, with no copy.
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, so the source is recycled only when a new
        // bitmap replaced it.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
