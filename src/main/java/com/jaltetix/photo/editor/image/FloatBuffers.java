/*
 * Copies a float array into a direct, native-order buffer for OpenGL.
 */
package com.jaltetix.photo.editor.image;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBuffers {
    public static FloatBuffer toFloatBuffer(float[] array, int initialPos) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(array);
        // put leaves the position at the end, so it is moved to initialPos.
        buffer.position(initialPos);
        return buffer;
    }
}
