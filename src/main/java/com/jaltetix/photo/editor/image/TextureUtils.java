/*
 * Creates OpenGL ES 2D textures from bitmaps or raw RGBA bytes and binds them to sampler uniforms.
 * Both creation paths generate a name, bind it, set linear filtering with clamp-to-edge wrapping,
 * upload level 0 and unbind GL_TEXTURE_2D. A return of 0 means no texture was created. The calls
 * need a current GL context, and they leave whichever texture unit was active unchanged.
 */
package com.jaltetix.photo.editor.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public class TextureUtils {
    public TextureUtils() {
    }

    /**
     * textureUnit is the unit enum (GL_TEXTURE0 + n), and bindIndex must be that same n for the
     * sampler. Texture 0 is skipped and the previous binding stays.
     */
    public static void bindTextureToUniform(int texture, int textureUnit, int location, int bindIndex) {
        if(texture != 0) {
            GLES20.glActiveTexture(textureUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(location, bindIndex);
        }
    }

    /**
     * When size has at least two slots it receives width then height; a null bitmap frees the
     * generated name and returns 0.
     */
    public static int createTextureFromBitmap(Bitmap bitmap, int[] size) {
        int[] texture = new int[1];
        int textureId;
        GLES20.glGenTextures(1, texture, 0);
        textureId = texture[0];
        if(textureId == 0) {
            return 0;
        } else if(bitmap == null) {
            GLES20.glDeleteTextures(1, texture, 0);
            return 0;
        } else {
            if(size != null && size.length >= 2) {
                size[0] = bitmap.getWidth();
                size[1] = bitmap.getHeight();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Linear min/mag filtering with no mipmaps, and clamp-to-edge wrapping.
            // ES 2.0 needs these settings for textures whose sides are not powers of two.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // GLUtils.texImage2D takes the pixel format and type from the bitmap itself.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // Unbinding leaves GL_TEXTURE_2D on the active unit at 0 after the upload.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            return textureId;
        }
    }

    public static int createTextureFromBytes(byte[] bytes, int width, int height) {
        // Four bytes per pixel are expected: a 2x2 texture needs exactly 16 bytes, and any other
        // length throws.
        if(bytes.length != width * height * 4) {
            throw new RuntimeException("Illegal byte array");
        } else {
            // ByteBuffer.wrap gives an array-backed buffer, which the next method needs because it
            // reads buffer.array().
            return createTextureFromBuffer(ByteBuffer.wrap(bytes), width, height);
        }
    }

    public static int createTextureFromBuffer(ByteBuffer buffer, int width, int height) {
        // The whole backing array is measured, whatever the buffer's position or limit; buffers
        // without an accessible array make array() throw.
        if(buffer.array().length != width * height * 4) {
            throw new RuntimeException("Illegal byte array");
        } else {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            int textureId = texture[0];
            if(textureId == 0) {
                return 0;
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // Bytes are read as tightly packed RGBA rows, one unsigned byte per channel.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                return textureId;
            }
        }
    }
}
