/*
 * Cubic easing curves: easeInOut accelerates over the first half of tf and decelerates over the
 * second, while easeOut decelerates throughout. Both return b at ts = 0 and b + c at ts = tf, so c
 * acts as a change rather than an end value.
 */
package com.jaltetix.photo.editor.img.view;

public class CubicEasing implements Easing {
    @Override
    public double easeInOut(double ts, double b, double c, double tf) {
        ts /= tf / 2f;
        if (ts < 1) {
            return c / 2f * ts * ts * ts + b;
        }
        ts -= 2;
        return c / 2f * (ts * ts * ts + 2) + b;
    }
    @Override
    public double easeOut(double ts, double b, double c, double tf) {
        ts = ts / tf - 1;
        return c * (ts * ts * ts + 1) + b;
    }
}
