/*
 * Drives undo and redo in the still editor from end to end, with the crop tool's default rectangle
 * producing the steps, and then checks EditHistory on its own. The editor test counts non-empty
 * snapshot files in the editor's storage folder to see which steps exist on disk, and it waits for
 * them because they appear only after a delay. The direct test pushes two bitmaps, empties the
 * bitmap cache and expects undo to decode the earlier snapshot file, while a listener records each
 * can-undo/can-redo change. Helpers from CropToolTest open the editor and the tool and advance
 * time.
 */
package com.jaltetix.photo.editor.img.cache;

import static com.jaltetix.photo.editor.fragment.CropToolTest.click;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openCropTool;
import static com.jaltetix.photo.editor.fragment.CropToolTest.openEditor;
import static com.jaltetix.photo.editor.fragment.CropToolTest.photo;
import static com.jaltetix.photo.editor.fragment.CropToolTest.settle;
import static com.jaltetix.photo.editor.fragment.CropToolTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.CropFragment;
import com.jaltetix.photo.editor.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * E11 Undo / redo in the still editor, with crops producing the steps: undo shows the previous
 * step, redo the undone one, a new edit drops the redo steps and their snapshot files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditHistoryTest {

    @Before
    public void pauseFrames() {
        // Frames advance only when the helpers move the clock, 16 ms per frame, so animations
        // finish at known points.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void undoRedoAndANewEditClearingTheRedoSteps() throws Exception {
        StaticMakerActivity editor = openEditor(photo(800, 600));
        File history = FileUtils.getStorageDirectory(editor);
        crop(editor);
        crop(editor);
        // Each default crop keeps about 0.8 of the width: 800 becomes 640, then 512, within 2
        // pixels.
        assertEquals(512, editor.bitmap.getWidth(), 2);
        // The original plus two crops give three non-empty snapshot files.
        waitFor(() -> snapshots(history).size() == 3);
        Set<String> beforeUndo = snapshots(history);

        press(editor, R.id.iv_undo);
        // Undo returns to the first crop's 640-wide bitmap, and both buttons stay enabled because
        // steps remain in each direction.
        assertEquals(640, editor.bitmap.getWidth(), 2);
        assertShown(editor);
        assertTrue(editor.findViewById(R.id.iv_undo).isEnabled());
        assertTrue(editor.findViewById(R.id.iv_redo).isEnabled());

        press(editor, R.id.iv_redo);
        assertEquals(512, editor.bitmap.getWidth(), 2);
        assertShown(editor);
        // Redo turns off again once the last step is back.
        assertFalse(editor.findViewById(R.id.iv_redo).isEnabled());

        // Back to the first crop, then a new edit: the second crop can no longer be redone and
        // its snapshot is deleted.
        press(editor, R.id.iv_undo);
        crop(editor);
        assertFalse(editor.findViewById(R.id.iv_redo).isEnabled());
        // The third crop adds a snapshot and removes the undone second one, so the count stays at
        // three and exactly one earlier name is gone.
        waitFor(() -> snapshots(history).size() == 3);
        Set<String> after = snapshots(history);
        Set<String> dropped = new HashSet<>(beforeUndo);
        dropped.removeAll(after);
        assertEquals(1, dropped.size());
        assertTrue(dropped.iterator().next().startsWith("FreeCrop_"));

        // Undo reaches the photo as decoded, and stops there.
        press(editor, R.id.iv_undo);
        press(editor, R.id.iv_undo);
        // The original, the first crop and the third crop remain, so two undos reach the 800-wide
        // photo.
        assertEquals(800, editor.bitmap.getWidth());
        assertFalse(editor.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void undoDecodesTheSnapshotFileWhenTheCachedBitmapIsGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> states = new ArrayList<>();
        // The listener records each state change as "canUndo/canRedo".
        EditHistory history = new EditHistory(context, (canUndo, canRedo) -> states.add(canUndo + "/" + canRedo));
        String first = history.buildFilePath("original");
        history.push(first, photo(120, 80));
        Thread.sleep(2);
        history.push(history.buildFilePath("FreeCrop"), photo(60, 40));
        // With nothing undone there is no redo step, and the recorded states show that the
        // listener was not called.
        assertNull(history.redo());
        // Waits until the first snapshot is on disk, because the next line evicts the only
        // in-memory copy.
        waitFor(() -> new File(first).length() > 0);
        BitmapCache.getInstance(context).evictAll();

        // With the cache empty, this undo can only get the 120 by 80 bitmap by decoding the file.
        Bitmap undone = history.undo();
        assertEquals(120, undone.getWidth());
        assertEquals(80, undone.getHeight());
        int left = undone.getPixel(20, 40);
        // A near-red pixel shows that the decoded content survived, not just its size.
        assertTrue(Color.red(left) > 240 && Color.blue(left) < 15);
        assertEquals(Arrays.asList("false/false", "true/false", "false/true"), states);
        // At the first step nothing is left to undo.
        assertNull(history.undo());
    }

    /**
     * Waits for editor.bitmap to become a different object, since the crop result arrives after a
     * delay, and then lets frames settle.
     */
    private static void crop(StaticMakerActivity editor) throws Exception {
        Bitmap before = editor.bitmap;
        CropFragment crop = openCropTool(editor, R.id.iv_rect, CropFragment.class);
        click(crop, R.id.iv_save);
        waitFor(() -> editor.bitmap != before);
        settle(100);
    }

    private static void press(StaticMakerActivity editor, int id) throws Exception {
        editor.findViewById(id).performClick();
        settle(50);
    }

    private static void assertShown(StaticMakerActivity editor) {
        ImageView shown = editor.findViewById(R.id.focusView);
        assertEquals(editor.bitmap.getWidth(), shown.getDrawable().getIntrinsicWidth());
    }

    /**
     * Only files with content count, so a snapshot that is still being written or was left empty
     * is not taken as a step.
     */
    private static Set<String> snapshots(File folder) {
        Set<String> names = new HashSet<>();
        for (File file : folder.listFiles()) {
            if (file.length() > 0) {
                names.add(file.getName());
            }
        }
        return names;
    }
}
