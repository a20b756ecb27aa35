/*
 * Tests the MyStickerFragment page inside MainActivity. The first test empties the Room database
 * on a worker thread, checks the empty state, then saves one user pack with two stickers and one
 * packType 1 pack, waits until the grid shows only the user pack with its sticker count, and opens
 * its detail screen. The second test checks the two make buttons: the static one waits for the
 * storage permission before opening AlbumActivity, the animated one first shows a dialog whose
 * video choice opens AlbumActivity. Because Room answers on its own threads, waitUntil combines
 * fake looper time with real sleeps.
 */
package com.jaltetix.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerViewModel;
import com.jaltetix.photo.editor.img.sticker.maker.ui.PackDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * J3 My Stickers tab: the grid of the user's packs (packType 0) from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStickersTest {

    @Before
    public void pauseFrames() {
        // Paused frames run only as the looper's fake time moves, 16 ms apart.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void myStickersListsTheUserPacksOrShowsTheEmptyState() throws Exception {
        // The database outlives a test; start this one without rows.
        Thread clear = new Thread(() -> StickerDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables());
        // Room rejects clearAllTables on the main thread, hence the worker thread.
        clear.start();
        // Joining makes sure the tables are empty before the fragment's first query.
        clear.join();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 500 ms of fake time lets the pager attach its fragments and build their views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View page = null;
        // Looks through the attached fragments for MyStickerFragment; if none is there, page stays
        // null and the next assert fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStickerFragment) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);
        // An unchanging copy of page, since page itself is reassigned and so cannot be read from
        // the lambdas below.
        View tab = page;
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The empty state appears only after the database query answers, so the test polls for it.
        waitUntil(() -> tab.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());
        // An empty database leaves the grid with no items.
        assertEquals(0, grid.getAdapter().getItemCount());

        StickerRepository repository = new StickerViewModel().getDatabase();
        repository.savePack(new StickerPack("mine", "My pack", "me", "mine_tray.webp", "1", true));
        repository.saveStickers(new Sticker(0, "mine", "a.webp", 100, false), new Sticker(0, "mine", "b.webp", 100, false));
        // A downloaded store pack (packType 1) is not one of the user's packs.
        repository.savePack(new StickerPack("cats", "Cats", "Content Server", "cats_tray.webp",
                "", "", "", "", "1", false, false, 1));
        // Passes only when the empty state is gone, the grid holds one item because the packType 1
        // pack is left out, and that item reports "2 stickers" for the two saved stickers.
        waitUntil(() -> tab.findViewById(R.id.iv_empty).getVisibility() == View.GONE
                && grid.getAdapter().getItemCount() == 1 && sizeOfFirst(grid).equals("2 stickers"));
        assertEquals(View.GONE, page.findViewById(R.id.tv_empty).getVisibility());

        // The cell at position 0 exists because sizeOfFirst laid out the grid in the last poll.
        View cell = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("My pack", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.sticker_pack_animation_indicator).getVisibility());
        cell.performClick();
        // Intents queued at launch come first, so the loop skips ahead until it reaches the
        // PackDetailActivity intent or the queue runs out.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (detail != null && !PackDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(detail);
        // The pack travels as a parcelable extra keyed by the StickerPack simple class name.
        StickerPack opened = detail.getParcelableExtra(StickerPack.class.getSimpleName());
        assertEquals("mine", opened.getIdentifier());
    }

    /** The static maker needs the storage permission; the animated ones ask which source first. */
    @Test
    public void makeMenuOpensTheAlbum() {
        // Denying the permission makes the first static click only request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The empty loop drains every intent queued at launch so later nextActivity calls see only
        // the clicks' intents.
        while (nextActivity() != null) {
            // the permission prompt and the paywall reminder of the first launch
        }
        View page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStickerFragment) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);

        page.findViewById(R.id.fab_static).performClick();
        // Without the permission no activity starts; the click only requests the permission.
        assertNull(nextActivity());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same button, now with the permission granted, opens the album.
        page.findViewById(R.id.fab_static).performClick();
        Intent album = nextActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The default of true means this passes only when the extra was written as false.
        assertFalse(album.getBooleanExtra("ToGifMaker", true));

        page.findViewById(R.id.fab_animated).performClick();
        // The animated button opens a dialog instead of starting an activity.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.bt_video).performClick();
        // Choosing video closes the dialog before the album starts.
        assertFalse(menu.isShowing());
        album = nextActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The default of false means this passes only when the extra was written as true.
        assertTrue(album.getBooleanExtra("ToAnimatedByVideo", false));
    }

    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Forces a measure and layout at 1080 x 1600 so the first cell exists without waiting for a
     * frame; returns an empty string when there is no cell at position 0, which keeps waitUntil
     * polling.
     */
    private static String sizeOfFirst(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        View cell = grid.getLayoutManager().findViewByPosition(0);
        return cell == null ? "" : ((TextView) cell.findViewById(R.id.tv_size)).getText().toString();
    }

    /** Room answers on its own threads; polls for up to 10 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms fake time plus a 50 ms real sleep, so up to 10 s of each.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // After the last round the condition is checked once more, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }
}
