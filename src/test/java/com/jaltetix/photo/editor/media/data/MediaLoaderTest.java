/*
 * Checks MediaLoader against rows that addMedia puts into MediaStore: albums and counts for each
 * media type, paging through one album, and the album screen's grid growing as it scrolls. Each
 * test starts from StaticStickerTest.prepare and inserts its rows. It then takes the loader from
 * getInstance and calls setMediaType before loading, because the rows a load returns depend on
 * that type. The load helper turns each callback-based call into a plain list: it waits until the
 * callback has run and, on the way, checks that the reported count matches the delivered list.
 */
package com.jaltetix.photo.editor.media.data;

import static com.jaltetix.photo.editor.StaticStickerTest.addMedia;
import static com.jaltetix.photo.editor.StaticStickerTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.AlbumActivity;
import com.jaltetix.photo.editor.StaticStickerTest;
import com.jaltetix.photo.editor.collage.maker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's data: albums ("All" first) and pages of media read from MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    private Context app;
    private final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Before
    public void setUp() throws Exception {
        app = StaticStickerTest.prepare();
    }

    @Test
    public void albumsAndTypes() throws Exception {
        // Two images go in bucket 1 (Camera) and two in bucket 2 (Download), plus one video; the
        // sixth argument orders them by date, 100 to 500.
        addMedia(app, images, 1, "Camera", "image/jpeg", 100, 0, null);
        Uri newest = addMedia(app, images, 2, "Download", "image/png", 300, 0, null);
        addMedia(app, images, 1, "Camera", "image/jpeg", 200, 0, null);
        Uri gif = addMedia(app, images, 2, "Download", "image/gif", 400, 0, null);
        Uri video = addMedia(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, "Movies", "video/mp4", 500, 65000, null);
        MediaLoader loader = MediaLoader.getInstance(app);

        loader.setMediaType(MediaLoader.TYPE_IMAGE);
        List<MediaCategory> albums = load(loader::loadAlbums);
        // The gif (400) is left out under TYPE_IMAGE. All therefore counts the two jpegs and the
        // png, and its cover is the png at 300, the newest of those three.
        assertEquals(3, albums.size());
        assertEquals(-1, albums.get(0).getId());
        assertEquals(3, albums.get(0).getCount());
        assertEquals(newest.toString(), albums.get(0).getCover());
        // Download is listed before Camera, so the order is not by title. Its one image (300) is
        // newer than either Camera image (100, 200).
        assertEquals("Download", albums.get(1).getTitle());
        assertEquals(1, albums.get(1).getCount());
        assertEquals(2, albums.get(2).getCount());
        // The first argument is a bucket id: 1 is Camera, and -1, the id of the All album, is used
        // below.
        List<MediaItem> camera = load(callback -> loader.loadMedia(1, 1, callback));
        assertEquals(2, camera.size());

        loader.setMediaType(MediaLoader.TYPE_GIF);
        List<MediaItem> gifs = load(callback -> loader.loadMedia(-1, 1, callback));
        assertEquals(1, gifs.size());
        // getName carries the item's content Uri as a string.
        assertEquals(gif.toString(), gifs.get(0).getName());

        // For videos createdAt carries the duration.
        loader.setMediaType(MediaLoader.TYPE_VIDEO);
        List<MediaItem> videos = load(callback -> loader.loadMedia(-1, 1, callback));
        assertEquals(video.toString(), videos.get(0).getName());
        assertEquals(65000, videos.get(0).getCreatedAt());
    }

    /**
     * 65 photos are 30 + 30 + 5: the partial last page is kept, newest first, and the empty page
     * after it ends the paging.
     */
    @Test
    public void pagesKeepThePartialLastPage() throws Exception {
        // Dates 1 to 65 give every photo a distinct date, so "newest first" has one fixed order.
        for (int i = 1; i <= 65; i++) {
            addMedia(app, images, 1, "Camera", "image/jpeg", i, 0, null);
        }
        MediaLoader loader = MediaLoader.getInstance(app);
        loader.setMediaType(MediaLoader.TYPE_IMAGE);
        // One-element arrays, because the lambda can only capture effectively final locals;
        // more[0] holds the hasMore of the latest page.
        boolean[] more = new boolean[1];
        int[] sizes = new int[4];
        for (int page = 1; page <= 4; page++) {
            final int p = page;
            // Records hasMore before forwarding to load's callback, which only collects the items.
            List<MediaItem> items = load(callback -> loader.loadMoreMedia(-1, p, 30, (data, count, hasMore) -> {
                more[0] = hasMore;
                callback.onLoaded(data, count, hasMore);
            }));
            sizes[page - 1] = items.size();
            // Pages 1 to 3 report more to come; page 4, which is empty, reports none.
            assertEquals(page < 4, more[0]);
            if (page == 3) {
                // Newest first, page 3 holds dates 5 down to 1. Its first item is date 5, and
                // createdAt is in milliseconds: 5000 / 1000 = 5 = 65 - 60.
                assertEquals(65 - 60, items.get(0).getCreatedAt() / 1000);
            }
        }
        assertEquals("[30, 30, 5, 0]", java.util.Arrays.toString(sizes));
    }

    /**
     * The album screen pages through every row as its grid reaches the bottom.
     */
    @Test
    public void albumGridShowsEveryRow() throws Exception {
        for (int i = 1; i <= 65; i++) {
            addMedia(app, images, 1, "Camera", "image/jpeg", i, 0, null);
        }
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        // The ten-round limit keeps the loop finite if paging stalls. Each round scrolls to the
        // last row and waits until the adapter has grown past the count it had before.
        for (int round = 0; round < 10 && grid.getAdapter().getItemCount() < 65; round++) {
            int count = grid.getAdapter().getItemCount();
            // Math.max keeps the position at 0 when the grid is still empty.
            grid.scrollToPosition(Math.max(0, count - 1));
            waitFor(() -> grid.getAdapter().getItemCount() > count, "another page");
        }
        assertEquals(65, grid.getAdapter().getItemCount());
    }

    /**
     * Lets load take method references such as loader::loadAlbums, as well as lambdas that bind
     * extra arguments.
     */
    private interface Load<T> {
        void start(LoadCallback<T> callback);
    }

    private static <T> List<T> load(Load<T> load) throws InterruptedException {
        List<T> result = new ArrayList<>();
        boolean[] done = new boolean[1];
        load.start((data, count, hasMore) -> {
            // Checks that the count handed to the callback equals the size of the delivered list.
            assertEquals(data.size(), count);
            result.addAll(data);
            done[0] = true;
        });
        // Blocks until the callback has set done[0], so the list is complete when it is returned.
        waitFor(() -> done[0], "the loader");
        return result;
    }
}
