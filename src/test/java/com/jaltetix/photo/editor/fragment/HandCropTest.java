/*
 * Drives the hand-crop tool through the editor with native graphics. Each test opens the editor on
 * a generated photo, opens the tool and closes its first-visit demo dialog. It then feeds a stroke
 * through drag, which maps bitmap coordinates to view coordinates with the crop view's image
 * matrix. A long outline must raise a confirm dialog whose positive button swaps in a cut-out
 * bitmap. A two-point stroke must raise nothing, and the toolbar save then only toasts. Frames are
 * paused before each test, so UI work moves on only through the shared settle helper.
 */
package com.jaltetix.photo.editor.fragment;

import static com.jaltetix.photo.editor.fragment.CropToolTest.click;
import static com.jaltetix.photo.editor.fragment.CropToolTest.fragments;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openCropTool;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openEditor;
import static com.jaltetix.photo.editor.fragment.CropToolTest.photo;
import static com.jaltetix.photo.editor.fragment.CropToolTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.view.HandCropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * E3 Hand crop: the finger draws an outline over the photo; after the confirm dialog the editor
 * shows the photo cut to it, transparent outside.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandCropTest {

    /**
     * Pausing the choreographer with a 16 ms frame delay stops frame callbacks from running on
     * their own, so the test decides when layout and animation steps happen.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void drawnOutlineIsCutOutAfterConfirming() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        Bitmap before = editor.bitmap;
        HandCropFragment hand = openCropTool(editor, R.id.iv_hand, HandCropFragment.class);
        dismissDemo();

        // A triangle over the photo (fitted smaller than the bitmap), in bitmap pixels:
        // (100,100) (700,100) (100,400).
        drag(hand, 100, 100, 400, 100, 700, 100, 400, 250, 100, 400, 100, 250);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);

        Bitmap result = editor.bitmap;
        assertNotSame(before, result);
        // The result is the triangle's bounding box: 700 - 100 = 600 wide and 400 - 100 = 300
        // high, allowing two pixels of slack.
        assertEquals(600, result.getWidth(), 2);
        assertEquals(300, result.getHeight(), 2);
        // Result pixel (20,20) is bitmap (120,120), which is inside the triangle and in the
        // photo's red area.
        assertEquals(Color.RED, result.getPixel(20, 20));
        // (350,50) is bitmap (450,150). The long edge is x + 2y = 900, and 450 + 300 = 750 keeps
        // it inside, on the blue side.
        assertEquals(Color.BLUE, result.getPixel(350, 50));
        // (550,250) is bitmap (650,350), and 650 + 700 = 1350 lies past the long edge, so the
        // pixel must be fully transparent.
        assertEquals(0, Color.alpha(result.getPixel(550, 250)));
        // Undo turning on and both crop fragments leaving show that the cut was committed and the
        // tool closed.
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
        assertTrue(fragments(editor, HandCropFragment.class).isEmpty());
        assertTrue(fragments(editor, ImageCropEntryFragment.class).isEmpty());
    }

    @Test
    public void tooShortPathCropsNothing() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        Bitmap before = editor.bitmap;
        HandCropFragment hand = openCropTool(editor, R.id.iv_hand, HandCropFragment.class);
        Dialog demo = dismissDemo();

        // A stroke of two points is only a down and an up a few pixels apart, so no confirm dialog
        // may replace the demo as the latest dialog.
        drag(hand, 100, 100, 105, 102);
        assertSame(demo, ShadowDialog.getLatestDialog());

        // The toolbar save has no path to cut either.
        click(hand, R.id.iv_save);
        assertEquals("try to draw a path to crop", ShadowToast.getTextOfLatestToast());
        // The very same bitmap object must remain, and the tool must still be open.
        assertSame(before, editor.bitmap);
        assertEquals(1, fragments(editor, HandCropFragment.class).size());
    }

    /** The first visit shows the demo dialog; OK closes it. */
    private static Dialog dismissDemo() throws Exception {
        // Right after the tool opens, the latest dialog must be the demo, and the test fails if
        // none was shown.
        Dialog demo = ShadowDialog.getLatestDialog();
        assertNotNull(demo);
        View ok = demo.findViewById(R.id.bt_ok);
        ok.performClick();
        settle(50);
        return demo;
    }

    /** Touches the crop view along the given bitmap points: down, moves, up. */
    private static void drag(HandCropFragment hand, float... bitmapPoints) throws Exception {
        HandCropImageView view = hand.requireView().findViewById(R.id.cropImageView);
        // The varargs array is cloned because mapPoints overwrites its argument in place with view
        // coordinates.
        float[] points = bitmapPoints.clone();
        view.getImageViewMatrix().mapPoints(points);
        long down = SystemClock.uptimeMillis();
        // Points come in x,y pairs, so i steps by two. The first pair is a down, the last is an
        // up, and every pair between is a move. A single pair would send only a down.
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time as the gesture start, and because i advances by
            // two, event times grow by 20 ms per point.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
        settle(50);
    }
}
