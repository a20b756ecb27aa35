package com.jaltetix.photo.editor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.collage.maker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * E1 Crop: the still editor's crop entry → free rectangle / oval crop → the editor shows the cut.
 * The static helpers drive the editor for the other tool tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropToolTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void rectCropShowsTheCutAndEnablesUndo() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        Bitmap before = editor.bitmap;
        CropFragment crop = openCropTool(editor, R.id.iv_rect, CropFragment.class);

        click(crop, R.id.iv_save);
        waitFor(() -> editor.bitmap != before);
        // The tool's removal may wait behind the layout pass that the new bitmap asks for.
        settle(50);

        // The frame takes 80 % of the fitted image, centred: 640 x 480 bitmap pixels, red on the
        // left, blue on the right.
        assertEquals(640, editor.bitmap.getWidth(), 2);
        assertEquals(480, editor.bitmap.getHeight(), 2);
        assertEquals(Color.RED, editor.bitmap.getPixel(315, 240));
        assertEquals(Color.BLUE, editor.bitmap.getPixel(325, 240));
        ImageView shown = editor.findViewById(R.id.focusView);
        assertEquals(editor.bitmap.getWidth(), shown.getDrawable().getIntrinsicWidth());
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
        assertTrue(fragments(editor, CropFragment.class).isEmpty());
        assertTrue(fragments(editor, ImageCropEntryFragment.class).isEmpty());
    }

    @Test
    public void ovalCropIsTransparentOutsideTheEllipse() throws Exception {
        StaticMakerActivity editor = openEditor(photo(300, 200));
        Bitmap before = editor.bitmap;
        CropFragment crop = openCropTool(editor, R.id.iv_rect, CropFragment.class);

        click(crop, R.id.iv_rect_round);
        click(crop, R.id.iv_save);
        waitFor(() -> editor.bitmap != before);

        Bitmap result = editor.bitmap;
        assertEquals(0, Color.alpha(result.getPixel(1, 1)));
        assertEquals(0, Color.alpha(result.getPixel(result.getWidth() - 2, result.getHeight() - 2)));
        assertEquals(255, Color.alpha(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)));
    }

    @Test
    public void rotatedPhotoIsCropped() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        Bitmap before = editor.bitmap;
        CropFragment crop = openCropTool(editor, R.id.iv_rect, CropFragment.class);

        // A quarter turn clockwise: 600 x 800, the red half on top.
        click(crop, R.id.iv_rotate_right);
        click(crop, R.id.iv_save);
        waitFor(() -> editor.bitmap != before);

        assertEquals(480, editor.bitmap.getWidth(), 2);
        assertEquals(640, editor.bitmap.getHeight(), 2);
        assertEquals(Color.RED, editor.bitmap.getPixel(240, 315));
        assertEquals(Color.BLUE, editor.bitmap.getPixel(240, 325));
    }

    // ---- helpers shared by the editor tool tests ----

    /** A photo: left half red, right half blue. */
    public static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    /** Writes the photo as a PNG file and opens StaticMakerActivity on it, until it is shown. */
    public static StaticMakerActivity openEditor(Bitmap photo) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, StaticMakerActivity.class).putExtra("URI", file.getAbsolutePath());
        StaticMakerActivity editor = Robolectric.buildActivity(StaticMakerActivity.class, intent).setup().get();
        waitFor(() -> editor.bitmap != null);
        settle(300);
        return editor;
    }

    /** ll_crop, then the given entry of the crop entry screen. */
    public static <T extends Fragment> T openCropTool(StaticMakerActivity editor, int entryId, Class<T> tool) throws Exception {
        editor.findViewById(R.id.ll_crop).performClick();
        settle(300);
        List<ImageCropEntryFragment> entries = fragments(editor, ImageCropEntryFragment.class);
        click(entries.get(entries.size() - 1), entryId);
        settle(500);
        List<T> found = fragments(editor, tool);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** A tool of the editor's menu, opened in fl_container. */
    public static <T extends Fragment> T openTool(StaticMakerActivity editor, int menuId, Class<T> tool) throws Exception {
        editor.findViewById(menuId).performClick();
        settle(500);
        List<T> found = fragments(editor, tool);
        assertEquals(1, found.size());
        assertSame(editor.findViewById(R.id.fl_container), found.get(0).requireView().getParent());
        return found.get(0);
    }

    public static <T extends Fragment> List<T> fragments(StaticMakerActivity editor, Class<T> type) {
        List<T> list = new java.util.ArrayList<>();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                list.add(type.cast(fragment));
            }
        }
        return list;
    }

    public static void click(Fragment fragment, int id) throws Exception {
        View view = fragment.requireView().findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle(50);
    }

    /** Runs the main looper and frames for the given time. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(2);
        }
    }

    /** Runs the main looper while background threads work, up to 10 s, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }
}
