package com.jaltetix.photo.editor.img.focus;

/**
 * The focus shapes of the Focus tool, in image pixels (y down); angles in radians.
 */
public class FocusController {

    public enum FocusMode {
        NONE,
        CIRCLE,
        LINEAR
    }

    /**
     * Sharp inside innerRadius, fully blurred from outerRadius on; ratio stretches the vertical
     * radius only.
     */
    public static class CircleData {
        public float centerX;
        public float centerY;
        public float innerRadius;
        public float outerRadius;
        public float ratio = 1.0f;
    }

    /**
     * A band through the centre, horizontal at angle 0: sharp within innerDistance of its middle
     * line, fully blurred from outerDistance on.
     */
    public static class LinearData {
        public float centerX;
        public float centerY;
        public float innerDistance;
        public float outerDistance;
        public float angle;
    }
}
