/*
 * Contract for easing curves that map elapsed time over a duration to an interpolated value.
 */
package com.jaltetix.photo.editor.img.view;

public interface Easing {
    double easeInOut(double time, double start, double end, double duration);

    double easeOut(double time, double start, double end, double duration);
}
