/*
 * Four rotation values, from no rotation to three quarter turns.
 */
package com.jaltetix.photo.editor.image;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
