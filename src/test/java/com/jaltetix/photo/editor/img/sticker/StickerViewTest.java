/*
 * Places one 300 by 150 green sticker in a 400 by 400 StickerView, drives it with synthetic touch
 * sequences, and then reads the item's dstRect, matrix, rotation, hit rectangles and selected
 * flag. The expected rectangles follow from the placement: the sticker is scaled to 200 by 100 and
 * centred at (200, 200). The drag helper sends a down, a move and an up, so a drag that ends where
 * it starts is a tap.
 */
package com.jaltetix.photo.editor.img.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sticker overlay's handles: the bottom-right one scales and rotates about the centre, the
 * top-left one deletes, both follow the sticker's rotation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private StickerView view;
    private StickerItem item;

    @Before
    public void placeASticker() {
        view = new StickerView(RuntimeEnvironment.getApplication(), null);
        // Measuring and laying out by hand gives the view its size without an activity, and the
        // sticker's placement depends on that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        view.addSticker(bitmap);
        // The null bitmap adds nothing, so the bank holds exactly one sticker.
        view.addSticker(null);
        assertEquals(1, view.getBank().size());
        item = view.getBank().values().iterator().next();
    }

    @Test
    public void newStickerIsCentredAtMostHalfTheViewWide() {
        // A width of 300 capped at 200 is a scale of 2/3, which makes the height 100, centred at
        // (200, 200).
        assertEquals(new RectF(100, 150, 300, 250), item.dstRect);
        float[] corner = {300, 150};
        // The bitmap's bottom-right corner (300, 150) maps to the dstRect's bottom-right corner,
        // so the matrix agrees with the rectangle.
        item.matrix.mapPoints(corner);
        assertEquals(300, corner[0], 0.01f);
        assertEquals(250, corner[1], 0.01f);
    }

    @Test
    public void cornerHandleScalesAndRotatesAboutTheCentre() {
        // The handle turned a quarter clockwise about the centre (200, 200) and moved half as far
        // out again: the sticker is 1.5 times as large, upright becomes rotated by 90 degrees.
        float[] handle = {item.rotateHitRect.centerX(), item.rotateHitRect.centerY()};
        float ox = handle[0] - 200;
        float oy = handle[1] - 200;
        // (-oy, ox) is (ox, oy) turned 90 degrees clockwise on screen, where y points down.
        drag(handle[0], handle[1], 200 - oy * 1.5f, 200 + ox * 1.5f);

        assertEquals(90, item.rotation, 0.1f);
        // 300 x 150 wide (1.5 x 200 x 100), turned: 150 wide, 300 high.
        assertRect(new RectF(125, 50, 275, 350), item.dstRect);
        float[] topLeft = {0, 0};
        item.matrix.mapPoints(topLeft);
        // The bitmap's top-left corner sits 150 left of and 75 above the centre at 1.5 scale;
        // turned clockwise, that becomes 75 right and 150 up, which is (275, 50).
        assertEquals(275, topLeft[0], 0.5f);
        assertEquals(50, topLeft[1], 0.5f);
    }

    @Test
    public void deleteHandleFollowsTheRotationAndNeedsTheUpOnIt() {
        float[] handle = {item.rotateHitRect.centerX(), item.rotateHitRect.centerY()};
        // The same quarter turn at the same distance, so the size stays 200 by 100.
        drag(handle[0], handle[1], 200 - (handle[1] - 200), 200 + (handle[0] - 200));
        assertEquals(90, item.rotation, 0.1f);

        // The delete handle now sits on the turned top-left corner: top right.
        RectF delete = new RectF(item.deleteHitRect);
        assertTrue(delete.centerX() > 250 && delete.centerY() < 150);
        // Down on it, up somewhere else: kept.
        drag(delete.centerX(), delete.centerY(), 200, 200);
        assertEquals(1, view.getBank().size());
        // Tapped: deleted.
        drag(delete.centerX(), delete.centerY(), delete.centerX(), delete.centerY());
        assertTrue(view.getBank().isEmpty());
    }

    @Test
    public void bodyDragMovesAndEmptySpaceDeselects() {
        // Moving by (30, -20) shifts (100, 150, 300, 250) to (130, 130, 330, 230).
        drag(200, 200, 230, 180);
        assertRect(new RectF(130, 130, 330, 230), item.dstRect);
        assertTrue(item.selected);

        long time = SystemClock.uptimeMillis();
        // A down on empty space is not consumed, and it clears the selection.
        assertFalse(view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 390, 0)));
        assertFalse(item.selected);
        // Without a selection the handle areas do nothing.
        drag(item.deleteHitRect.centerX(), item.deleteHitRect.centerY(),
                item.deleteHitRect.centerX(), item.deleteHitRect.centerY());
        assertEquals(1, view.getBank().size());
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        // All three events share the down time, and each comes 10 ms after the one before it.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void assertRect(RectF expected, RectF actual) {
        // A half-pixel tolerance absorbs float error from the matrix arithmetic.
        assertEquals(expected.left, actual.left, 0.5f);
        assertEquals(expected.top, actual.top, 0.5f);
        assertEquals(expected.right, actual.right, 0.5f);
        assertEquals(expected.bottom, actual.bottom, 0.5f);
    }
}
