/*
 * Checks the shape-crop tool inside the editor. A free circle saved from the toolbar must replace
 * the editor bitmap with a square whose corners are transparent and whose centre is opaque. Six
 * paid shapes must each start the billing activity instead of applying. A diamond must apply once
 * a subscription has been recorded. For that case the test seeds a fake purchase, launches and
 * tears down the home activity, checks that MMKV holds the product id under "billing", and then
 * opens the editor. Frames stay paused, so the UI moves on only through the shared settle and
 * waitFor helpers.
 */
package com.jaltetix.photo.editor.fragment;

import static com.jaltetix.photo.editor.fragment.CropToolTest.click;
import static com.jaltetix.photo.editor.fragment.CropToolTest.fragments;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openCropTool;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openEditor;
import static com.jaltetix.photo.editor.fragment.CropToolTest.photo;
import static com.jaltetix.photo.editor.fragment.CropToolTest.settle;
import static com.jaltetix.photo.editor.fragment.CropToolTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.jaltetix.photo.editor.MainActivity;
import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.billing.BillingActivity;
import com.tencent.mmkv.MMKV;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * E2 Shape crop: a free shape gives a square bitmap with only the shape's pixels; a paid shape
 * without a subscription opens the paywall and applies nothing, with one it applies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropTest {

    /**
     * Frame callbacks are held back, with one frame per 16 ms, so layout and animation move only
     * when the tests push the clock.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void circleShapeGivesASquareTransparentOutside() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        Bitmap before = editor.bitmap;
        ShapeCropFragment shape = openCropTool(editor, R.id.rl_shape, ShapeCropFragment.class);

        click(shape, R.id.iv_circle);
        click(shape, R.id.iv_save);
        // Applying finishes later than the click, so the test waits for the editor to hold a
        // different bitmap object.
        waitFor(() -> editor.bitmap != before);
        settle(50);

        Bitmap result = editor.bitmap;
        // The result must be square before its side is checked, with two pixels of slack.
        assertEquals(result.getWidth(), result.getHeight());
        assertEquals(480, result.getWidth(), 2);
        // The top corners lie outside the circle and must have alpha 0, while the centre lies
        // inside and must keep full alpha.
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        assertEquals(0, Color.alpha(result.getPixel(result.getWidth() - 3, 2)));
        assertEquals(255, Color.alpha(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)));
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
        assertTrue(fragments(editor, ShapeCropFragment.class).isEmpty());
    }

    @Test
    public void paidShapesWithoutSubscriptionOpenThePaywallAndApplyNothing() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        Bitmap before = editor.bitmap;
        ShapeCropFragment shape = openCropTool(editor, R.id.rl_shape, ShapeCropFragment.class);

        // Each paid shape is selected and saved in turn. Every save must queue the billing
        // activity with source "shape", and getNextStartedActivity takes it off the queue so the
        // next round is checked on its own.
        for (int paid : new int[] {R.id.rl_shit, R.id.rl_fire, R.id.rl_diamond, R.id.rl_rocket, R.id.rl_bull, R.id.rl_plum}) {
            click(shape, paid);
            click(shape, R.id.iv_save);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("shape", started.getStringExtra("source"));
        }
        // The real-time sleep and the extra settle give any late apply a chance to land. The
        // unchanged bitmap, the open tool and the disabled undo then show that nothing was
        // applied.
        Thread.sleep(300);
        settle(200);
        assertSame(before, editor.bitmap);
        assertEquals(1, fragments(editor, ShapeCropFragment.class).size());
        assertFalse(editor.findViewById(R.id.iv_undo).isEnabled());
    }

    /** Subscribed (the home screen learnt it from billing at launch), a paid shape applies. */
    @Test
    public void paidShapeAppliesWithASubscription() throws Exception {
        // The seeded purchase carries the product id that the home screen must write to MMKV.
        TestPurchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"yearly_19.99\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature"));
        // The finally removes the seeded purchase, so later tests in the same process run without
        // a subscription.
        try {
            ContentServer.start();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            settle(500);
            // The home activity is torn down before the editor opens, and only its stored
            // subscription state carries over.
            home.pause().stop().destroy();
            assertEquals("yearly_19.99", MMKV.defaultMMKV().decodeString("billing"));
            // Clearing the activities started so far lets the later assertNull see only what the
            // diamond save starts.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            StaticMakerActivity editor = openEditor(photo(800, 600));
            Bitmap before = editor.bitmap;
            ShapeCropFragment shape = openCropTool(editor, R.id.rl_shape, ShapeCropFragment.class);
            click(shape, R.id.rl_diamond);
            click(shape, R.id.iv_save);
            waitFor(() -> editor.bitmap != before);

            // With the subscription recorded, saving the diamond must start no billing activity at
            // all.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Bitmap result = editor.bitmap;
            assertEquals(480, result.getWidth(), 2);
            // The diamond's top corners are cut, its middle kept.
            assertEquals(0, Color.alpha(result.getPixel(10, 10)));
            assertEquals(255, Color.alpha(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)));
        } finally {
            TestPurchases.clear();
        }
    }
}
