package com.jaltetix.photo.editor.img.sticker;

import android.graphics.RectF;

/**
 * Rectangle helpers shared by the sticker and text overlays.
 */
public class StickerGeometry {

    /**
     * Moves the rectangle so its centre turns by degrees (clockwise on screen, as Matrix and Canvas
     * rotate) around (cx, cy); its size does not change.
     */
    public static void rotateAroundPoint(RectF rect, float cx, float cy, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float x = rect.centerX() - cx;
        float y = rect.centerY() - cy;
        float newX = (float) (cx + x * cos - y * sin);
        float newY = (float) (cy + x * sin + y * cos);
        rect.offset(newX - rect.centerX(), newY - rect.centerY());
    }

    /**
     * Scales the rectangle about its own centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float halfWidth = rect.width() * scale / 2f;
        float halfHeight = rect.height() * scale / 2f;
        rect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }
}
