/*
 * Checks that a video range becomes an animated sticker. The test feeds
 * ShadowMediaMetadataRetriever one frame per millisecond, colouring every 50 ms slice in its own
 * hue, then saves from TrimVideoActivity. It decodes the stored WebP back into frames and matches
 * each frame's colour to the slice it came from. The first test goes from the album grid to the
 * trim screen and taps the timeline to set the range. The second starts the trim screen directly
 * with large noisy frames, so the result must drop frames to fit under 500 000 bytes. Media rows,
 * the database and most helpers come from StaticStickerTest.
 */
package com.jaltetix.photo.editor;

import static com.jaltetix.photo.editor.GifStickerTest.assertColor;
import static com.jaltetix.photo.editor.StaticStickerTest.addMedia;
import static com.jaltetix.photo.editor.StaticStickerTest.animationFrames;
import static com.jaltetix.photo.editor.StaticStickerTest.shown;
import static com.jaltetix.photo.editor.StaticStickerTest.storedStickers;
import static com.jaltetix.photo.editor.StaticStickerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.gif.trim.VideoTrimView;
import com.jaltetix.photo.editor.gif.trim.VideoTrimViewTest;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * J6: a trimmed range of a video becomes an animated WebP sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoStickerTest {

    /**
     * Set by StaticStickerTest.prepare() before each test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = StaticStickerTest.prepare();
    }

    @Test
    public void trimmedRangeBecomesAnimatedSticker() throws Exception {
        // The file stays empty; the frames are registered below against the URI of the media row.
        File clip = new File(app.getCacheDir(), "clip.mp4");
        clip.createNewFile();
        Uri row = addMedia(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, "Movies", "video/mp4", 10, 3000, clip);
        // Plain 16 px frames keyed by the row URI's string form.
        addFrames(row.toString(), 16, false);

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("ToAnimatedByVideo", true)).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null, "the album grid");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first cell starts the trim screen, and its "Duration" extra must carry the
        // row's 3000 ms.
        Intent trim = shadowOf(album).getNextStartedActivity();
        assertEquals(3000, trim.getLongExtra("Duration", 0));

        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, trim).setup().get();
        VideoTrimView trimView = activity.findViewById(R.id.videoTimeLine);
        VideoTrimViewTest.prepare(activity.findViewById(R.id.vv_trim_video), 3000);
        View timeline = activity.findViewById(R.id.fl_trim_timeline);
        // The drag positions are computed from the timeline's width, so the layout has to be done
        // before them.
        waitFor(() -> timeline.getWidth() > 0, "the layout");
        // The longest range is 3000 / 1000 + 1000 ms: drag the start to 500 ms, the end to 1500 ms.
        drag(timeline, 500);
        drag(timeline, 1500);
        long start = trimView.getStartPosition();
        long end = trimView.getEndPosition();
        // Allows a few milliseconds either way, because the touch x maps to time through float
        // maths.
        assertEquals(500, start, 5);
        assertEquals(1500, end, 5);

        // With a 500 to 1500 ms range this is 1000 / 50 + 1 = 21 frames.
        List<Bitmap> frames = save(activity);
        // One frame every 50 ms from the start to the end.
        assertEquals((end - start) / 50 + 1, frames.size());
        for (int i = 0; i < frames.size(); i++) {
            // Frame i must come from slice start / 50 + i; with start 500 the first frame is slice
            // 10.
            assertColor(sliceColor((int) (start / 50) + i), frames.get(i).getPixel(256, 256));
        }
    }

    /**
     * Frames over 500 000 bytes lose random frames, never the first, until they fit.
     */
    @Test
    public void bigRangeLosesRandomFrames() throws Exception {
        String video = new File(app.getCacheDir(), "noise.mp4").getAbsolutePath();
        // These frames are 256 px, with noise outside the marked quarter, so the encoded sticker
        // outgrows the cap.
        addFrames(Uri.fromFile(new File(video)).toString(), 256, true);
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, new Intent(app, TrimVideoActivity.class)
                .putExtra("URI", video).putExtra("Duration", 3000L)).setup().get();
        VideoTrimViewTest.prepare(activity.findViewById(R.id.vv_trim_video), 3000);
        List<Bitmap> frames = save(activity);
        // The full 1000 ms range would hold 1000 / 50 + 1 = 21 frames, so fewer means at least one
        // was dropped.
        assertTrue(frames.size() < 1000 / 50 + 1);
        // Markers of slices in rising order, starting with slice 0; each marker is taken as the
        // nearest of the 21 slice colours, since neighbouring hues lie within near()'s tolerance.
        int last = -1;
        for (Bitmap frame : frames) {
            int marker = frame.getPixel(100, 100);
            int slice = 0;
            // The nearest slice colour by RGB distance wins; on a tie the lower slice stays.
            for (int other = 1; other <= 20; other++) {
                if (distance(sliceColor(other), marker) < distance(sliceColor(slice), marker)) {
                    slice = other;
                }
            }
            assertColor(sliceColor(slice), marker);
            // The first kept frame must be slice 0, and each later one strictly above the one
            // before; dropped frames leave gaps, but no repeats or swaps.
            assertTrue(last < 0 ? slice == 0 : slice > last);
            last = slice;
        }
    }

    /**
     * Saves, waits for the result screen and returns the frames of the stored sticker.
     */
    private List<Bitmap> save(TrimVideoActivity activity) throws Exception {
        activity.findViewById(R.id.tv_trim_save).performClick();
        waitFor(() -> shown(activity) instanceof StickerResultFragment, "the result screen");
        // The pack and sticker fields are read only after the result screen shows, once the save
        // is done.
        String id = activity.stickerPack.getIdentifier();
        // The trimmed range becomes exactly one stored sticker in its pack.
        assertEquals(1, storedStickers(id).size());
        byte[] data = Files.readAllBytes(StickerFiles.getPackFile(app, id, activity.sticker.getImageFileName()).toPath());
        assertTrue(data.length <= 500000);
        return animationFrames(data);
    }

    /**
     * Gives the retriever a frame for every ms of a 3 s video, of sliceColor of its 50 ms slice;
     * noisy frames have only their top left quarter in that colour.
     */
    private static void addFrames(String source, int size, boolean noisy) {
        // Slices 0 to 60 cover 0 to 3049 ms, so every millisecond of the 3 s video has a frame.
        for (int slice = 0; slice <= 60; slice++) {
            Bitmap frame = noisy ? StaticStickerTest.noise(size, size, slice) : Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            // Noisy frames are clipped to the top-left quarter, so the marker at (100, 100) is
            // solid while the rest stays noise.
            canvas.clipRect(0, 0, noisy ? size / 2 : size, noisy ? size / 2 : size);
            canvas.drawColor(sliceColor(slice));
            for (int ms = slice * 50; ms < slice * 50 + 50; ms++) {
                // Frame times are given in microseconds, the unit MediaMetadataRetriever uses, so
                // ms is scaled by 1000.
                ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(source), ms * 1000L, frame);
            }
        }
    }

    private static int sliceColor(int slice) {
        // The hue steps 47 degrees per slice around the circle at full saturation and value; for
        // example, slice 10 gives 470 % 360 = 110 degrees.
        return Color.HSVToColor(new float[]{slice * 47 % 360, 1, 1});
    }

    /**
     * The sum of the absolute red, green and blue differences, from 0 to 765; alpha is ignored.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /**
     * Touches the trim timeline at the place of a time (in a 3 s video) and lets go.
     */
    private static void drag(View timeline, long time) {
        // The track between the two handles spans 0 to 3000 ms; for example, with a 1080 px width
        // and 40 px handles, 500 ms maps to 40 + 1000 * 500 / 3000, about 206.7 px.
        float handle = timeline.findViewById(R.id.v_trim_start).getWidth();
        float x = handle + (timeline.getWidth() - 2 * handle) * time / 3000f;
        // A down and an up at the same point make a tap rather than a move; each event is recycled
        // after it is dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
            timeline.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
