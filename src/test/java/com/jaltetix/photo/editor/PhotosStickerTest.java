/*
 * Album-to-animated-sticker tests built on helpers from StaticStickerTest and on
 * GifStickerTest.assertColor, run with native graphics so bitmaps hold real pixels. Solid-colour
 * or noise PNGs are written to the cache and registered as media rows; AlbumActivity is opened
 * with ToAnimatedByPhotos, and since a started activity is not launched by Robolectric, its intent
 * is fed by hand into AnimatedMakerActivity. There the frame manager moves, deletes and adds
 * frames, and Save writes the animation, which the tests read back frame by frame to check count,
 * order, size and centre colour. The tests also cover the 24-photo pick limit and the refusal to
 * save an animation over 500 000 bytes.
 */
package com.jaltetix.photo.editor;

import static com.jaltetix.photo.editor.GifStickerTest.assertColor;
import static com.jaltetix.photo.editor.StaticStickerTest.addMedia;
import static com.jaltetix.photo.editor.StaticStickerTest.animationFrames;
import static com.jaltetix.photo.editor.StaticStickerTest.shown;
import static com.jaltetix.photo.editor.StaticStickerTest.storedStickers;
import static com.jaltetix.photo.editor.StaticStickerTest.waitFor;
import static com.jaltetix.photo.editor.StaticStickerTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.album.ui.MediaGridAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.gif.GifSurfaceView;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.media.data.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J7: photos picked in the album become the frames of an animated sticker, in the order and
 * number the frame manager leaves, saved into the pack the album was opened for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosStickerTest {

    /**
     * Photo i is filled with COLORS[i], so the frame colours show where each photo ended up.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Set fresh for each test by StaticStickerTest.prepare.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = StaticStickerTest.prepare();
    }

    @Test
    public void pickedPhotosBecomeFramesInTheirManagedOrder() throws Exception {
        for (int i = 0; i < 3; i++) {
            File photo = writeImage(new File(app.getCacheDir(), i + ".png"), 400, 300, COLORS[i], COLORS[i]);
            // The colour checks below expect album positions 0, 1 and 2 to hold red, green and
            // blue, the order this 10 - i argument gives the three rows.
            addMedia(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "Camera", "image/png", 10 - i, 0, photo);
        }
        // The pack given to the album is the one the saved sticker must land in, checked as
        // "photos" below.
        StickerPack pack = new StickerPack("photos", "Photos", "Me", StickerFiles.copyTrayIcon(app, "photos"), "1", true);
        AlbumActivity album = openAlbum(3, pack);
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        for (int i = 0; i < 3; i++) {
            // A copy of i that the lambda can read.
            int position = i;
            // Each pick marks the grid again: wait for its next layout.
            waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null, "the album grid");
            // Picking positions 0, 1, 2 in turn gives the frame order red, green, blue.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        album.findViewById(R.id.iv_next).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(AnimatedMakerActivity.class.getName(), next.getComponent().getClassName());

        // The album's intent is replayed by hand to start the maker with the picked photos.
        AnimatedMakerActivity maker = Robolectric.buildActivity(AnimatedMakerActivity.class, next).setup().get();
        GifSurfaceView preview = maker.findViewById(R.id.gifSurfaceView);
        waitFor(() -> preview.getDrawnBitmaps().size() == 3, "the frames");
        maker.findViewById(R.id.ll_manage).performClick();
        RecyclerView manager = maker.findViewById(R.id.rv_manager);
        // Three frames plus the add button.
        assertEquals(4, manager.getAdapter().getItemCount());
        // Dragging: the add button stays last; blue moves to the front.
        assertFalse(maker.itemTouchOnMove(0, 3));
        // Moving index 2 to 0 turns red, green, blue into blue, red, green.
        assertTrue(maker.itemTouchOnMove(2, 0));
        waitFor(() -> manager.findViewHolderForAdapterPosition(1) != null, "the frame list");
        // Deleting position 1 removes red, leaving blue, green; the save click in the manager
        // applies that list to the preview.
        manager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_del).performClick();
        maker.findViewById(R.id.iv_save).performClick();
        assertEquals(2, preview.getDrawnBitmaps().size());
        // A drag left with the close button is dropped: play keeps the frames as they were.
        maker.findViewById(R.id.ll_manage).performClick();
        // Moving 1 to 0 would give green, blue, but the back button drops it, as the
        // blue-then-green frames read at the end confirm.
        assertTrue(maker.itemTouchOnMove(1, 0));
        maker.findViewById(R.id.iv_back).performClick();
        maker.findViewById(R.id.iv_play).performClick();
        assertEquals(2, preview.getDrawnBitmaps().size());

        // With the manager closed, this save click writes the sticker and shows the result screen.
        maker.findViewById(R.id.iv_save).performClick();
        waitFor(() -> shown(maker) instanceof StickerResultFragment, "the result screen");
        String id = maker.stickerPack.getIdentifier();
        assertEquals("photos", id);
        assertEquals(1, storedStickers(id).size());
        File sticker = StickerFiles.getPackFile(app, id, maker.sticker.getImageFileName());
        // The sticker file is decoded into its animation frames; pixel (256, 256) is the centre of
        // a 512 x 512 frame.
        List<Bitmap> frames = animationFrames(Files.readAllBytes(sticker.toPath()));
        assertEquals(2, frames.size());
        assertColor(Color.BLUE, frames.get(0).getPixel(256, 256));
        assertColor(Color.GREEN, frames.get(1).getPixel(256, 256));
    }

    /**
     * The frame manager's add button picks one more photo in the album, up to the 24th; it joins
     * as the last frame, fitted to 512 x 512 like the others.
     */
    @Test
    public void addedFrameJoinsTheAnimation() throws Exception {
        // Red is landscape 400 x 300, blue portrait 300 x 400; only blue is a media row, so it is
        // the album's position 0.
        File red = writeImage(new File(app.getCacheDir(), "red.png"), 400, 300, Color.RED, Color.RED);
        File blue = writeImage(new File(app.getCacheDir(), "blue.png"), 300, 400, Color.BLUE, Color.BLUE);
        addMedia(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "Camera", "image/png", 10, 0, blue);
        // 23 copies of the red path give 23 frames, one below the limit.
        ArrayList<String> uris = new ArrayList<>(Collections.nCopies(23, red.getAbsolutePath()));
        AnimatedMakerActivity maker = Robolectric.buildActivity(AnimatedMakerActivity.class,
                new Intent(app, AnimatedMakerActivity.class).putStringArrayListExtra("Uris", uris)).setup().get();
        GifSurfaceView preview = maker.findViewById(R.id.gifSurfaceView);
        waitFor(() -> preview.getDrawnBitmaps().size() == 23, "the frames");
        maker.findViewById(R.id.ll_manage).performClick();
        RecyclerView manager = maker.findViewById(R.id.rv_manager);
        // With 23 frames, position 23 is the add button, which starts the album for one more
        // photo.
        clickFrame(manager, 23);

        Intent pick = shadowOf(maker).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null, "the album grid");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A single pick in this mode ends the album with RESULT_FIRST_USER at once.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(album).getResultCode());
        // The album's result is delivered to the maker by hand, as nothing passes it back on its
        // own here.
        shadowOf(maker).receiveResult(pick, Activity.RESULT_FIRST_USER, shadowOf(album).getResultIntent());
        // 24 frames plus the add button make 25 items.
        waitFor(() -> manager.getAdapter().getItemCount() == 25, "the added frame");
        // At 24 frames the add button only shows the limit toast and starts nothing.
        clickFrame(manager, 24);
        assertEquals("A animated sticker only supports 24 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maker).getNextStartedActivity());
        // Inside the manager this save applies the 24-frame list to the preview.
        maker.findViewById(R.id.iv_save).performClick();
        assertEquals(24, preview.getDrawnBitmaps().size());

        // The second save, with the manager closed, writes the sticker.
        maker.findViewById(R.id.iv_save).performClick();
        waitFor(() -> shown(maker) instanceof StickerResultFragment, "the result screen");
        File sticker = StickerFiles.getPackFile(app, maker.stickerPack.getIdentifier(), maker.sticker.getImageFileName());
        List<Bitmap> frames = animationFrames(Files.readAllBytes(sticker.toPath()));
        assertEquals(24, frames.size());
        // The 300 x 400 blue photo comes out 512 x 512 with blue at its centre, like the red
        // frames.
        assertEquals(512, frames.get(23).getWidth());
        assertEquals(512, frames.get(23).getHeight());
        assertColor(Color.BLUE, frames.get(23).getPixel(256, 256));
    }

    private static void clickFrame(RecyclerView manager, int position) throws Exception {
        manager.scrollToPosition(position);
        waitFor(() -> manager.findViewHolderForAdapterPosition(position) != null, "the frame list");
        manager.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * At most 24 photos are picked, in tap order; a photo removed from the strip leaves the pick.
     */
    @Test
    public void selectionStopsAt24() throws Exception {
        // 26 media rows with no file behind them, two more than the limit.
        for (int i = 0; i < 26; i++) {
            addMedia(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "Camera", "image/jpeg", 100 - i, 0, null);
        }
        AlbumActivity album = openAlbum(26, null);
        List<MediaItem> items = ((MediaGridAdapter) ((RecyclerView) album.findViewById(R.id.recyclerview))
                .getAdapter()).getMediaList();
        // A copy of the list is walked while items keeps the grid order for the name checks at the
        // end.
        for (MediaItem item : new ArrayList<>(items)) {
            album.onMediaSelected(item);
        }
        // 26 selections leave 24 kept, as the counter text shows.
        assertEquals(app.getString(R.string.select_1_30_photos, 24),
                ((TextView) album.findViewById(R.id.tv_selected_size)).getText().toString());
        RecyclerView strip = album.findViewById(R.id.rv_selected);
        strip.scrollToPosition(0);
        waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null, "the selected strip");
        // Deleting the first strip entry removes items[0], leaving items 1 to 23.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected_delete).performClick();

        album.findViewById(R.id.iv_next).performClick();
        List<String> uris = shadowOf(album).getNextStartedActivity().getStringArrayListExtra("Uris");
        // 24 picks minus one removed leaves 23 paths.
        assertEquals(23, uris.size());
        for (int i = 0; i < 23; i++) {
            // Each passed string equals the media item's name, shifted by one for the removed
            // first item.
            assertEquals(items.get(i + 1).getName(), uris.get(i));
        }
    }

    /**
     * Frames over 500 000 bytes are not saved: a toast asks to remove photos.
     */
    @Test
    public void tooBigAnimationIsNotSaved() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Noise images with seeds 0 to 3 compress poorly, which is what brings the saved
            // animation over the limit this test expects.
            File noise = StaticStickerTest.writePng(new File(app.getCacheDir(), "noise" + i + ".png"),
                    StaticStickerTest.noise(512, 512, i));
            // getPath of a file Uri gives the plain file path the maker reads.
            uris.add(Uri.fromFile(noise).getPath());
        }
        AnimatedMakerActivity maker = Robolectric.buildActivity(AnimatedMakerActivity.class,
                new Intent(app, AnimatedMakerActivity.class).putStringArrayListExtra("Uris", uris)).setup().get();
        GifSurfaceView preview = maker.findViewById(R.id.gifSurfaceView);
        waitFor(() -> preview.getDrawnBitmaps().size() == 4, "the frames");

        maker.findViewById(R.id.iv_save).performClick();
        // The toast comes after the frames are encoded, so the test polls for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, "the toast");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("beyond 500KB"));
        assertTrue(storedStickers(maker.stickerPack.getIdentifier()).isEmpty());
        // No sticker object is kept when the save is refused.
        assertNull(maker.sticker);
    }

    /**
     * Opens the album for photos, with pack possibly null, and waits until the grid lists exactly
     * rows items, e.g. 3 or 26, so positions can be clicked.
     */
    private AlbumActivity openAlbum(int rows, StickerPack pack) throws Exception {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent(app, AlbumActivity.class)
                .putExtra("ToAnimatedByPhotos", true).putExtra(StickerPack.class.getSimpleName(), pack)).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == rows, "the album");
        return album;
    }
}
