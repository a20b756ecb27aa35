/*
 * Checks two separate pieces on Robolectric with native graphics: the tilt preview, laid out at
 * 200 by 200 in a real activity, must paint a given bitmap centred with a darkened surround, and
 * the asset copier must leave no file after a failed copy and write the whole asset on a later
 * one.
 */
package com.jaltetix.photo.editor.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.jaltetix.photo.editor.image.AssetCopier;
import com.jaltetix.photo.editor.img.view.TiltView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** The tilt preview draws the bitmap it is given; a failed asset copy is made again later. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltViewAndAssetCopierTest {

    @Test
    public void tiltViewDrawsItsBitmapCentredAndDarkensTheRest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TiltView view = new TiltView(activity, null);
        // A fixed 200 by 200 layout makes the probed pixels predictable: the 100 by 50 bitmap,
        // centred, covers x 50 to 150 and y 75 to 125.
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        // Runs the queued main-looper work, such as layout, before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // (100, 100) lies inside the centred bitmap and (100, 10) lies above it, in the darkened
        // area.
        assertEquals(Color.RED, drawn.getPixel(100, 100));
        assertEquals(Color.parseColor("#0d0d0d"), drawn.getPixel(100, 10));
    }

    @Test
    public void aFailedCopyLeavesNoFileAndALaterCopyWritesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File out = new File(context.getCacheDir(), "copied/brush.png");
        try {
            // The missing asset must raise IOException before anything is left at the target path.
            AssetCopier.copyFileFromAssets(context, context.getCacheDir().getPath(), "copied/brush.png", "missing.png");
            fail("a missing asset copies nothing");
        } catch (IOException expected) {
            assertTrue(!out.exists());
        }
        AssetCopier.copyFileFromAssets(context, context.getCacheDir().getPath(), "copied/brush.png", "drawRes/paintBrush/fruit.png");
        try (InputStream asset = context.getAssets().open("drawRes/paintBrush/fruit.png")) {
            // Comparing byte counts with the asset itself shows that the whole file was written,
            // not just created.
            assertEquals(asset.readAllBytes().length, out.length());
        }
    }
}
