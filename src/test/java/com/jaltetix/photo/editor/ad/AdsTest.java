/*
 * Checks how the app behaves when no ad fills. The ad-bearing screens must hide their banners and
 * ad cards and let the flow go on without a countdown. The InterstitialAdManager and
 * AdNativeManager singletons must report failures, clear their loading state and accept new
 * requests. Time is moved forward with LaunchTest.idle on the main looper. Each interstitial test
 * uses its own id, since the manager singleton outlives a single test. The failed-show test takes
 * the load callback out of the pending main-looper message and answers it with a fake ad. The
 * shimmer test compares the middle pixel row of a ShimmerView drawn before, during and after its
 * animation.
 */
package com.jaltetix.photo.editor.ad;

import static com.jaltetix.photo.editor.LaunchTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.ad.view.CountdownDialogFragment;
import com.jaltetix.photo.editor.ad.view.ShimmerView;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * J15 Ads: with the stand-in no ad ever fills; banners hide, no countdown shows and the flows go on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    /**
     * The application context, used to write the photo and build the editor's intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // With frames paused, frame callbacks run only when the looper clock is advanced, here in
        // 16 ms steps.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The editor shows its banner when a tool closes and hides it when the ad fails; saving shows
     * the result screen without a countdown, and the result's ad card hides.
     */
    @Test
    public void editorGoesOnWithoutAdsAndHidesItsBanners() throws Exception {
        StaticMakerActivity editor = openEditor();
        View banner = editor.findViewById(R.id.adBannerView);
        // The editor opens with a tool fragment in the container, and closing it is what brings
        // the banner up.
        assertNotNull(editor.getSupportFragmentManager().findFragmentById(R.id.fl_container));

        // Removing the tool shows the banner at once; idle(500) then lets the failed ad load hide
        // it.
        editor.removeFragment(editor.getSupportFragmentManager().findFragmentById(R.id.fl_container));
        assertEquals(View.VISIBLE, banner.getVisibility());
        idle(500);
        assertEquals(View.GONE, banner.getVisibility());

        editor.findViewById(R.id.iv_save).performClick();
        View result = null;
        // At most 200 rounds of a 50 ms looper advance and a 50 ms sleep, stopping as soon as the
        // result fragment has a view.
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            result = fragmentView(editor.getSupportFragmentManager().getFragments(), StickerResultFragment.class);
            Thread.sleep(50);
        }
        assertNotNull("the save did not reach the result screen", result);
        // No countdown fragment with a view was shown on the way to the result.
        assertNull(fragmentView(editor.getSupportFragmentManager().getFragments(), CountdownDialogFragment.class));
        idle(500);
        // The result's ad card ends up INVISIBLE, not GONE, after the failed load.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.adview).getVisibility());
        // The editor must still be open after the save.
        assertFalse(editor.isFinishing());
    }

    /** A failed interstitial load reports later, leaves nothing loading and may be retried at once. */
    @Test
    public void failedInterstitialLeavesNothingLoading() {
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        // A test-only id, so state left in the singleton by other tests does not mix in.
        String id = "ads-test-interstitial";
        // An array lets the anonymous listener count the failures.
        int[] failures = {0};
        InterstitialAdListener listener = new InterstitialAdListenerAdapter() {
            @Override
            public void onAdFailed() {
                failures[0]++;
            }
        };
        ads.requestInterstitialAd(id, listener);
        // Right after the request, isAdReady is already true and no failure has been reported; the
        // failure only arrives once the looper runs.
        assertTrue(ads.isAdReady(id));
        assertEquals(0, failures[0]);
        idle(100);
        assertEquals(1, failures[0]);
        assertFalse(ads.isAdReady(id));
        assertFalse(ads.isAdLoaded(id));
        assertFalse(ads.isInLoadSpan(id));

        // A retry straight after the failure is accepted and fails again, which shows the first
        // request left nothing loading.
        ads.requestInterstitialAd(id, listener);
        idle(100);
        assertEquals(2, failures[0]);
        assertFalse(ads.isAdReady(id));
    }

    /**
     * A loaded interstitial that fails to show is dropped, and its caller hears that it closed
     * unshown. The stand-in never fills, so the test answers the load as a filled network would.
     */
    @Test
    public void failedShowDropsTheInterstitial() {
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        String id = "ads-test-shown";
        // Running the looper first clears earlier messages, so the head of the queue after the
        // request is this load's pending answer.
        idle(100);
        ads.requestInterstitialAd(id, null);
        // The stand-in's pending no-fill answer holds the app's load callback.
        Message noFill = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        InterstitialAdLoadCallback load = ReflectionHelpers.getField(noFill.getCallback(), "val$loadCallback");
        // Answers the load with a fake ad whose show() at once reports a failure to show, through
        // the callback the manager registered.
        load.onAdLoaded(new InterstitialAd() {
            FullScreenContentCallback content;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                content = callback;
            }

            @Override
            public void show(Activity activity) {
                content.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown.", "com.google.android.gms.ads"));
            }
        });
        assertTrue(ads.isAdLoaded(id));
        // null means the listener was never called, so the check below tells "closed unshown"
        // apart from "no call".
        Boolean[] closed = {null};
        ads.showInterstitialAd(id, null, new InterstitialAdListenerAdapter() {
            @Override
            public void onAdClosed(boolean shown) {
                closed[0] = shown;
            }
        });
        // The close with shown false arrived during showInterstitialAd itself, and the failed ad
        // is no longer loaded.
        assertEquals(Boolean.FALSE, closed[0]);
        assertFalse(ads.isAdLoaded(id));
    }

    /**
     * A native slot fails later and can be requested again; an unknown slot fails at once. The
     * listener of a slot is dropped after its failure.
     */
    @Test
    public void failedNativeLoadReleasesTheSlot() {
        AdNativeManager natives = AdNativeManager.getInstance();
        int[] failures = {0};
        // onNativeAdLoaded throws, so any fill would fail the test.
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                throw new AssertionError("the stand-in never fills");
            }

            @Override
            public void onNativeAdFailed() {
                failures[0]++;
            }
        };
        String slot = "ca-app-pub-0000000000000000/0000000002";
        natives.requestNativeAd(slot, listener);
        assertEquals(0, failures[0]);
        // The known slot's failure arrives only after the looper runs.
        idle(100);
        assertEquals(1, failures[0]);
        // The same slot can be requested again once it has failed, and it fails a second time.
        natives.requestNativeAd(slot, listener);
        idle(100);
        assertEquals(2, failures[0]);

        natives.requestNativeAd("YOUR_UNKNOWN_PLACEMENT_ID", listener);
        // An unknown id fails during the call itself, with no idle needed, taking the count to 3.
        assertEquals(3, failures[0]);
    }

    /** The ad's action button sweeps its shimmer; leaving the window stops an endless one. */
    @Test
    public void shimmerSweepsAndStopsWhenDetached() {
        // A plain Activity supplies a real window to attach the button to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ShimmerView button = new ShimmerView(activity);
        root.addView(button, 200, 60);
        idle(50);
        // The row before any shimmer is the baseline to compare against.
        int[] plain = middleRow(button);
        // An endless repeat means only detaching can stop the animation.
        button.setRepeatCount(ValueAnimator.INFINITE);
        button.startShimmer();
        idle(200);
        // After 200 ms the drawn row differs, so the shimmer is being painted.
        assertFalse(Arrays.equals(plain, middleRow(button)));
        root.removeView(button);
        idle(50);
        // Once detached, the button draws the same row as before the shimmer started.
        assertArrayEquals(plain, middleRow(button));
    }

    private static int[] middleRow(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] row = new int[view.getWidth()];
        // Copies the single pixel row at half the view's height.
        drawn.getPixels(row, 0, row.length, 0, view.getHeight() / 2, row.length, 1);
        return row;
    }

    private StaticMakerActivity openEditor() throws Exception {
        // A 64 px solid blue PNG in the app's files directory serves as the photo to edit.
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor takes the photo path under "URI", and the pack and sticker as Parcelables
        // under their simple class names.
        Intent intent = new Intent(app, StaticMakerActivity.class)
                .putExtra("URI", photo.getAbsolutePath())
                .putExtra(StickerPack.class.getSimpleName(), new StickerPack("ads", "Ads pack", "me", "ads_tray.webp", "1", false))
                .putExtra(Sticker.class.getSimpleName(), new Sticker(1, "ads", "a.webp", 100, false));
        StaticMakerActivity editor = Robolectric.buildActivity(StaticMakerActivity.class, intent).setup().get();
        // The photo is decoded asynchronously, so the looper is advanced until editor.bitmap is
        // set, for up to about 10 s.
        for (int i = 0; i < 200 && editor.bitmap == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull("the photo was not decoded", editor.bitmap);
        return editor;
    }

    /**
     * Returns the view of the first fragment of the given type that has one, or null if none does.
     */
    private static View fragmentView(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }
}
