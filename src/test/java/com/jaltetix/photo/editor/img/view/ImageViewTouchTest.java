package com.jaltetix.photo.editor.img.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * ImageViewTouch's matrix maps bitmap pixels to view pixels exactly as the view draws them: the
 * text, sticker and draw tools compose the photo through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewTouchTest {

    @Test
    public void matrixMapsBitmapPixelsWhereTheyAreDrawnAlsoWhenZoomed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewTouch view = new ImageViewTouch(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(300, view.getWidth());
        assertEquals(200, view.getHeight());

        // Smaller than the view: shown at its size, centred.
        view.setImageBitmap(quarters(100, 50));
        assertEquals(new RectF(100, 75, 200, 125), view.getBitmapRect());
        assertDrawnWhereMapped(view, 100, 50);

        // Bigger: fitted, 600 x 200 at half size.
        view.setImageBitmap(quarters(600, 200));
        assertEquals(new RectF(0, 50, 300, 150), view.getBitmapRect());
        assertDrawnWhereMapped(view, 600, 200);

        // A double tap zooms to twice the fit about the tap.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 100, time + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 100, time + 120, MotionEvent.ACTION_UP, 100, 100, 0));
        // The zoom is eased over 300 ms by reposting itself: one step per frame.
        for (int frame = 0; frame < 40; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(2f, view.getScale(), 0.001f);
        assertEquals(600, view.getBitmapRect().width(), 0.5f);
        assertDrawnWhereMapped(view, 600, 200);
    }

    /** Red, green, blue and yellow quarters. */
    private static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, colours[(x * 2 / width) + 2 * (y * 2 / height)]);
            }
        }
        return bitmap;
    }

    /** The centre of each quarter, mapped to the view, shows that quarter's colour when drawn. */
    private static void assertDrawnWhereMapped(ImageViewTouch view, int width, int height) {
        Bitmap drawn = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Bitmap bitmap = ((BitmapFrameDrawable) view.getDrawable()).bitmap;
        for (int qy = 0; qy < 2; qy++) {
            for (int qx = 0; qx < 2; qx++) {
                float[] point = {width * (qx * 2 + 1) / 4f, height * (qy * 2 + 1) / 4f};
                int expected = bitmap.getPixel((int) point[0], (int) point[1]);
                view.getImageViewMatrix().mapPoints(point);
                if (point[0] >= 0 && point[0] < 300 && point[1] >= 0 && point[1] < 200) {
                    assertEquals(expected, drawn.getPixel((int) point[0], (int) point[1]));
                }
            }
        }
    }
}
