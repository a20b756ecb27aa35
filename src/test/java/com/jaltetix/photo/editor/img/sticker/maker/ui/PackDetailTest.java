/*
 * Checks the stored-pack screen. Each test writes a pack's files and rows through
 * StickerRepository and opens PackDetailActivity with the pack as an extra. It then waits for the
 * toolbar menu and the grid instead of assuming they are ready. Sticker taps open a list dialog
 * whose Delete and Edit items are chosen by label. Toolbar items are fired by numeric id to check
 * the intents sent to AlbumActivity, the delete confirmation and the limits on animated and full
 * packs. waitFor, shared with OnlinePackDetailTest, alternates looper time and sleep until a
 * condition holds.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.drain;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.AlbumActivity;
import com.jaltetix.photo.editor.StaticMakerActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J11: a stored pack on its own screen; its stickers deleted, edited and added, its tray changed,
 * the pack deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PackDetailTest {

    // PackDetailActivity's menu item ids.
    private static final int MENU_ADD = 1;
    /**
     * These ids must match the ones PackDetailActivity gives its menu items, or findItem returns
     * null and performIdentifierAction returns false.
     */
    private static final int MENU_TRAY = 2;
    private static final int MENU_DELETE = 3;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showPackDeleteAndEditStickers() throws Exception {
        // System.nanoTime keeps the identifier apart from rows other tests left in the shared
        // database.
        String id = "detail_" + System.nanoTime();
        StickerPack pack = storePack(id, false, 2);
        PackDetailActivity activity = open(pack);
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // Waits for both the adapter count and the laid-out children, because the clicks below go
        // to child views that must already exist.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertEquals("Pack " + id, ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Me", ((TextView) activity.findViewById(R.id.creatorTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_pack_animation_indicator).getVisibility());

        // Tapping a sticker opens a list dialog. Delete removes s0 from the grid, its file from
        // disk and its row, and raises the pack's image data version from "1" to "2".
        grid.getChildAt(0).performClick();
        chooseItem("Delete");
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // Lets the repository's background work finish before the file and rows are checked.
        drain();
        assertFalse(StickerFiles.getPackFile(context, id, "s0.webp").exists());
        assertEquals(1, stickers(id).size());
        assertEquals("2", packRows(id).get(0).getImageDataVersion());

        // Only s1 is left, so child 0 is now that sticker.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        chooseItem("Edit");
        // Edit starts StaticMakerActivity with the sticker's absolute path in "URI", the sticker
        // itself and the pack already carrying version "2".
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(StaticMakerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(StickerFiles.getPackFile(context, id, "s1.webp").getAbsolutePath(), edit.getStringExtra("URI"));
        assertEquals("s1.webp", edit.<Sticker>getParcelableExtra("Sticker").getImageFileName());
        StickerPack handed = edit.getParcelableExtra("StickerPack");
        assertEquals(id, handed.getIdentifier());
        assertEquals("2", handed.getImageDataVersion());
    }

    @Test
    public void addStickersChangeTrayAndDeletePack() throws Exception {
        String id = "menu_" + System.nanoTime();
        StickerPack pack = storePack(id, false, 2);
        PackDetailActivity activity = open(pack);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // performIdentifierAction returns true only when an item with that id exists, so each of
        // these assertions also proves the item is in the menu.
        assertTrue(toolbar.getMenu().performIdentifierAction(MENU_ADD, 0));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(id, add.<StickerPack>getParcelableExtra("StickerPack").getIdentifier());
        // Add and tray start the same activity with the same pack and differ only in
        // createTrayIcon, false for add and true for tray.
        assertFalse(add.getBooleanExtra("createTrayIcon", false));

        assertTrue(toolbar.getMenu().performIdentifierAction(MENU_TRAY, 0));
        Intent tray = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), tray.getComponent().getClassName());
        assertTrue(tray.getBooleanExtra("createTrayIcon", false));
        assertEquals(id, tray.<StickerPack>getParcelableExtra("StickerPack").getIdentifier());

        // The pack folder is taken before the delete, as the parent of a sticker file, so its
        // removal can be checked afterwards.
        File folder = StickerFiles.getPackFile(context, id, "s0.webp").getParentFile();
        assertTrue(toolbar.getMenu().performIdentifierAction(MENU_DELETE, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Lets the background deletes finish before rows and folder are checked.
        drain();
        assertEquals(0, packRows(id).size());
        assertEquals(0, stickers(id).size());
        assertFalse(folder.exists());
    }

    /**
     * An animated pack has no tray item and asks which kind of animated sticker to add; a full
     * pack (30 stickers) adds nothing.
     */
    @Test
    public void animatedAndFullPacks() throws Exception {
        String animatedId = "animated_" + System.nanoTime();
        PackDetailActivity animated = open(storePack(animatedId, true, 1));
        assertEquals(View.VISIBLE, animated.findViewById(R.id.sticker_pack_animation_indicator).getVisibility());
        Toolbar toolbar = animated.findViewById(R.id.toolbar);
        // The add item must appear, while the tray item must be absent for an animated pack.
        waitFor(() -> toolbar.getMenu().findItem(MENU_ADD) != null);
        assertNull(toolbar.getMenu().findItem(MENU_TRAY));
        toolbar.getMenu().performIdentifierAction(MENU_ADD, 0);
        // The add dialog for an animated pack offers sources; bt_gif leads to AlbumActivity with
        // ToAnimatedByGif set.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_gif).performClick();
        Intent gif = shadowOf(animated).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), gif.getComponent().getClassName());
        assertTrue(gif.getBooleanExtra("ToAnimatedByGif", false));
        assertEquals(animatedId, gif.<StickerPack>getParcelableExtra("StickerPack").getIdentifier());

        String fullId = "full_" + System.nanoTime();
        // Thirty stickers is the limit, so add only shows a toast and starts nothing.
        PackDetailActivity full = open(storePack(fullId, false, 30));
        waitFor(() -> ((RecyclerView) full.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 30);
        ((Toolbar) full.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(MENU_ADD, 0);
        assertNull(shadowOf(full).getNextStartedActivity());
        assertEquals("A pack holds at most 30 stickers", ShadowToast.getTextOfLatestToast());
    }

    /** A pack as the makers leave it: tray and sticker files on disk, rows stored. */
    private StickerPack storePack(String id, boolean animated, int count) throws Exception {
        // The tray comes from copyTrayIcon and the version starts at "1", which the delete in the
        // first test raises to "2".
        StickerPack pack = new StickerPack(id, "Pack " + id, "Me", StickerFiles.copyTrayIcon(context, id), "1", animated);
        Sticker[] stickers = new Sticker[count];
        for (int i = 0; i < count; i++) {
            stickers[i] = new Sticker(0, id, "s" + i + ".webp", 0L, false);
            // Empty files suffice because only existence and paths are checked. The assertion
            // fails if the file already existed.
            assertTrue(StickerFiles.getPackFile(context, id, "s" + i + ".webp").createNewFile());
        }
        StickerRepository.getInstance().savePack(pack);
        StickerRepository.getInstance().saveStickers(stickers);
        // Lets the saves land before the screen is opened.
        drain();
        return pack;
    }

    private PackDetailActivity open(StickerPack pack) throws Exception {
        PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                new Intent(context, PackDetailActivity.class).putExtra("StickerPack", pack)).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Callers touch the toolbar menu right away, so open returns only once the delete item is
        // present.
        waitFor(() -> toolbar.getMenu().findItem(MENU_DELETE) != null);
        return activity;
    }

    private static void chooseItem(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Scans the dialog's list adapter for the label and clicks that position, passing the
        // position as the id. It returns on the first match, and a missing label fails the test.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (item.equals(dialog.getListView().getAdapter().getItem(i))) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private List<Sticker> stickers(String id) throws Exception {
        return onWorker(() -> StickerDatabase.getInstance(context).stickerDao().getStickers(id));
    }

    private List<StickerPack> packRows(String id) throws Exception {
        return onWorker(() -> StickerDatabase.getInstance(context).stickerPackDao().findPackList(id));
    }

    /** Runs the main looper while background threads work, up to 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round gives the main looper 50 ms of simulated time and then sleeps 50 ms of real
        // time, so background threads progress and their posted callbacks run. Four hundred sleeps
        // of 50 ms make the 20 s limit, and the final check turns a timeout into a failed
        // assertion.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
