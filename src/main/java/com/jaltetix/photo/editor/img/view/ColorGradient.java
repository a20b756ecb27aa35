/*
 * Maps a position in [0,1] to a colour along a fixed palette of nine stops. It interpolates red,
 * green and blue linearly between the two stops that bracket the position, and every colour it
 * returns is fully opaque.
 */
package com.jaltetix.photo.editor.img.view;

import android.graphics.Color;

public class ColorGradient {
    public static final int[] PALETTE_COLORS = new int[]{
            0xffffffff, 0xffff3030,
            0xfff4a460, 0xffffff00,
            0xff66cd00, 0xff458b00,
            0xff0000ee, 0xff912cee,
            0xff000000};
    public static final float[] PALETTE_POSITIONS = new float[]{
            0.0f, 0.10f, 0.20f, 0.30f, 0.50f, 0.65f, 0.80f, 0.90f, 1.0f};
    private int[] colors = PALETTE_COLORS;
    private float[] positions = PALETTE_POSITIONS;
    public int colorAt(float position) {
        // Positions of 1 or more return the last stop, and negative positions return the first
        // stop because they satisfy position <= positions[0]; a NaN position fails every
        // comparison and ends at Color.WHITE.
        if (position >= 1.0f) { return colors[colors.length - 1]; }
        // 找到第一个不小于该位置的节点，与前一个节点的颜色插值
        for (int i = 0; i < positions.length; i++) {
            if (position <= positions[i]) {
                if (i == 0) { return colors[0]; }
                // For 0.4 the first stop not below it is index 4 (0.50), so fraction = (0.4 -
                // 0.30) / (0.50 - 0.30) = 0.5, halfway between stops 3 and 4.
                float fraction = fractionBetween(position, positions[i-1], positions[i]);
                return blendColors(colors[i-1], colors[i], fraction);
            }
        }
        return Color.WHITE;
    }
    public int blendColors(int startColor, int endColor, float fraction) {
        int startRed = Color.red(startColor);
        int startBlue = Color.blue(startColor);
        int startGreen = Color.green(startColor);
        int endRed = Color.red(endColor);
        int endBlue = Color.blue(endColor);
        // Adding 0.5 before the cast rounds each channel to the nearest integer; the alpha of both
        // inputs is ignored.
        int r = (int) (startRed + ((endRed - startRed) * fraction + 0.5));
        int g = (int) (startGreen + ((Color.green(endColor) - startGreen) * fraction + 0.5));
        int b = (int) (startBlue + ((endBlue - startBlue) * fraction + 0.5));
        int a = 255;
        return Color.argb(a, r, g, b);
    }

    /**
     *  获取min,max之间value的比例
     *  @param value 值
     *  @param min 下限
     *  @param max 上限
     *  @return 比例
     */
    public float fractionBetween(float value,float min, float max) {
        // Gives 0 at min and 1 at max; colorAt never passes equal bounds because its stop
        // positions strictly increase.
        return (value - min) / (max - min);
    }
}
