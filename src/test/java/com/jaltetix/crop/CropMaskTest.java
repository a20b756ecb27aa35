/*
 * Robolectric tests with native graphics check the crop module. Shape masks are applied to a solid
 * green square, and their alpha is thresholded into 0/1 stencils that are checked for coverage,
 * for being distinct and for the circle's area. The crop window is driven by synthetic touch
 * gestures through drag. CropTask.run is called directly, and its listener calls are recorded in
 * order and checked once the main looper is idled.
 */
package com.jaltetix.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.config.SaveConfig;
import com.jaltetix.crop.result.CropResultHandler;
import com.jaltetix.crop.shape.ShapeMask;
import com.jaltetix.crop.source.CropSource;
import com.jaltetix.crop.task.CropTask;
import com.jaltetix.crop.view.CropWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The crop rules the three crop tools rest on: the stencils of the shape crop, the crop frame's
 * limits and the failed crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropMaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyShapeIdKeepsItsOwnStencil() {
        Bitmap opaque = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.GREEN);
        CropConfig config = new CropConfig(context);
        List<int[]> stencils = new ArrayList<>();
        // Masks shape ids 1 to 13 in turn; each stencil must differ from every one before it.
        for (int id = 1; id <= 13; id++) {
            Bitmap masked = new ShapeMask(config, id).createMask().applyTo(opaque, null);
            assertEquals(100, masked.getWidth());
            int[] alpha = new int[100 * 100];
            // Of the 10 000 pixels, a shape must keep more than 1500 and fewer than 9000.
            int covered = 0;
            for (int i = 0; i < alpha.length; i++) {
                int pixel = masked.getPixel(i % 100, i / 100);
                // Thresholding at half alpha makes anti-aliased edges binary, so that stencils can
                // be compared exactly.
                alpha[i] = Color.alpha(pixel) > 127 ? 1 : 0;
                covered += alpha[i];
                if (alpha[i] == 1) {
                    // Alpha is forced to opaque on both sides so that only the colour is compared,
                    // since edge pixels may be partly transparent.
                    assertEquals("shape " + id, Color.GREEN | 0xff000000, pixel | 0xff000000);
                }
            }
            // Transparent outside, the photo inside.
            assertTrue("shape " + id + " covers " + covered, covered > 1500 && covered < 9000);
            for (int[] other : stencils) {
                assertFalse("shape " + id + " repeats an earlier one", Arrays.equals(other, alpha));
            }
            stencils.add(alpha);
        }
        // 13 is the circle inscribed in the square.
        int circle = 0;
        for (int a : stencils.get(12)) {
            circle += a;
        }
        // pi/4 of 100x100 is about 7854 pixels, allowed to be off by 100.
        assertEquals(Math.PI / 4 * 10000, circle, 100);
    }

    @Test
    public void cropFrameStaysInsideTheImageAboveTheMinimumSizeAndInItsRatio() {
        CropConfig config = new CropConfig(context);
        config.setDynamicCrop(true);
        CropWindow window = new CropWindow(context);
        window.setCropConfig(config);
        window.setImageBounds(new RectF(0, 0, 400, 300));
        // The frame starts inset by a tenth of each side: 40 of 400 and 30 of 300.
        assertEquals(new RectF(40, 30, 360, 270), window.getCropRect());

        // The bottom-right corner dragged far out stops at the image edge.
        drag(window, 360, 270, 900, 900);
        assertEquals(new RectF(40, 30, 400, 300), window.getCropRect());
        // Dragged past the opposite corner it keeps the minimum size.
        drag(window, 400, 300, 0, 0);
        float min = config.getMinCropSize();
        // The left and top edges stay at 40 and 30, and the right and bottom edges stop the
        // minimum size away.
        assertEquals(new RectF(40, 30, 40 + min, 30 + min), window.getCropRect());
        // The body moves, but not out of the image.
        drag(window, 40 + min / 2, 30 + min / 2, -500, -500);
        // The frame is grabbed at its centre and pulled far up and left; it stops at the image's
        // top-left corner and keeps its size.
        assertEquals(new RectF(0, 0, min, min), window.getCropRect());

        // A 1:1 frame that cannot be resized (the shape crop): a square, corners do not resize.
        CropConfig square = new CropConfig(context);
        square.setAspectRatio(new AspectRatio(1, 1));
        square.setResizable(false);
        square.setDynamicCrop(true);
        CropWindow fixed = new CropWindow(context);
        fixed.setCropConfig(square);
        fixed.setImageBounds(new RectF(0, 0, 400, 300));
        RectF frame = new RectF(fixed.getCropRect());
        assertEquals(frame.width(), frame.height(), 0.01f);
        // Drags the corner 20 right and 5 down; the width must stay the same.
        drag(fixed, frame.right, frame.bottom, frame.right + 20, frame.bottom + 5);
        assertEquals(frame.width(), fixed.getCropRect().width(), 0.01f);
    }

    @Test
    public void cropMapsTheFrameToBitmapPixelsAndAFailedCropOnlyReleases() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Drawn at half size, 10 px in.
        Matrix drawn = new Matrix();
        drawn.setScale(0.5f, 0.5f);
        drawn.postTranslate(10, 10);
        // Collects the listener calls in the order they arrive.
        List<String> calls = new ArrayList<>();
        CropResultHandler.Listener listener = new CropResultHandler.Listener() {
            @Override
            public void onImageCropped(Bitmap cropped) {
                calls.add("cropped " + cropped.getWidth() + "x" + cropped.getHeight());
            }

            @Override
            public void onRelease() {
                calls.add("release");
            }
        };
        SaveConfig save = new SaveConfig.Builder().build();

        // The drawn matrix maps view x to (x - 10) / 0.5, so the frame's 20..60 becomes pixels
        // 20..100 and its 20..40 becomes 20..60, an 80x40 cut. The second frame starts at pixel
        // 580, past the 200-pixel width.
        new CropTask(new CropSource(bitmap, drawn, new RectF(20, 20, 60, 40)),
                new ShapeMask(new CropConfig(context), 13).createMask(), save,
                new CropResultHandler(listener)).run();
        // A frame outside the image leaves no pixels to cut.
        new CropTask(new CropSource(bitmap, drawn, new RectF(300, 300, 340, 340)),
                new ShapeMask(new CropConfig(context), 13).createMask(), save,
                new CropResultHandler(listener)).run();
        // Runs the callbacks posted to the main looper, so calls is filled before it is checked.
        ShadowLooper.idleMainLooper();

        // One 80x40 crop and two releases; the frame outside the image produces no cropped call.
        assertEquals(Arrays.asList("cropped 80x40", "release", "release"), calls);
    }

    private static void drag(CropWindow window, float fromX, float fromY, float toX, float toY) {
        // Down, move and up share one down time and are 10 ms apart, so the window sees one
        // gesture that ends at the target point.
        long time = SystemClock.uptimeMillis();
        window.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        window.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        window.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
