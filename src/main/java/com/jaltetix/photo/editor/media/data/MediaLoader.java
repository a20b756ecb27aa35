/*
 * Reads the device's media through the ContentResolver, one media kind at a time. Each load copies
 * the current media type and queues its query on one background thread, so loads run one at a time
 * in the order they were made. It then posts the result to the main looper. loadAlbums walks every
 * matching row once and groups it by bucket. The page loads run the same newest-first query again
 * for each page and seek to the page's first row.
 */
package com.jaltetix.photo.editor.media.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads albums and pages of media from MediaStore. Queries run one after another on a background
 * thread; results are delivered on the main thread.
 */
public class MediaLoader {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GIF = 3;

    /**
     * Page size used by loadMedia; loadMoreMedia takes its own.
     */
    private static final int PAGE_SIZE = 30;
    private static final String MIME_GIF = "image/gif";
    /**
     * Newest first, so the first row of any bucket is its newest item and the pages keep one
     * order.
     */
    private static final String ORDER_BY = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    private static MediaLoader instance;

    private final Context context;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mediaType = TYPE_IMAGE;

    private MediaLoader(Context context) {
        // The application context is kept, so the singleton holds no Activity; the context passed
        // to later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MediaLoader(context);
        }
        return instance;
    }

    /**
     * 1 images (without GIFs), 2 videos, 3 GIFs. Used by the loads started after this call.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * An "All" album with id -1 first, then one album per bucket, each with its newest item as
     * cover.
     */
    public void loadAlbums(final LoadCallback<MediaCategory> callback) {
        // Read here, before queueing, so a setMediaType made after this call does not change this
        // load.
        final int type = mediaType;
        executor.execute(() -> {
            MediaCategory all = new MediaCategory();
            all.setTitle("All");
            // Insertion order, so the albums follow the order in which each bucket's newest item
            // appears.
            Map<Long, MediaCategory> buckets = new LinkedHashMap<>();
            int total = 0;
            String[] projection = {
                    MediaStore.MediaColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
            };
            Cursor cursor = query(type, -1, projection);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String uri = ContentUris.withAppendedId(getContentUri(type), cursor.getLong(0)).toString();
                        long bucketId = cursor.getLong(1);
                        MediaCategory album = buckets.get(bucketId);
                        if (album == null) {
                            album = new MediaCategory();
                            album.setId(bucketId);
                            album.setTitle(cursor.getString(2));
                            // The first row seen for a bucket is its newest, so it becomes the
                            // cover.
                            album.setCover(uri);
                            buckets.put(bucketId, album);
                        }
                        album.setCount(album.getCount() + 1);
                        if (total == 0) {
                            all.setCover(uri);
                        }
                        total++;
                    }
                } finally {
                    cursor.close();
                }
            }
            // For rows in buckets A, B, A: All has count 3 and the first row as cover, then A with
            // 2 and B with 1.
            all.setCount(total);
            final List<MediaCategory> albums = new ArrayList<>();
            albums.add(all);
            albums.addAll(buckets.values());
            // hasMore is false because every album comes in this one list.
            mainHandler.post(() -> callback.onLoaded(albums, albums.size(), false));
        });
    }

    /**
     * The first page of the album; bucketId -1 means all buckets. Pages are 1-based.
     */
    public void loadMedia(long bucketId, int page, LoadCallback<MediaItem> callback) {
        loadMoreMedia(bucketId, page, PAGE_SIZE, callback);
    }

    /**
     * hasMore stays true for every page that returned rows, so a last, partial page is kept; the
     * empty page after it ends the paging.
     */
    public void loadMoreMedia(final long bucketId, final int page, final int pageSize,
                              final LoadCallback<MediaItem> callback) {
        final int type = mediaType;
        executor.execute(() -> {
            final List<MediaItem> items = new ArrayList<>();
            // The reads below depend on this column order: 0 id, 1 MIME type, 2 size, 3 width, 4
            // date modified, and 5 duration for videos or date added otherwise.
            String[] projection = type == TYPE_VIDEO
                    ? new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.DURATION}
                    : new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.MediaColumns.DATE_ADDED};
            Cursor cursor = query(type, bucketId, projection);
            if (cursor != null) {
                try {
                    // Just before the first row of the page; past the end moveToNext fails.
                    cursor.moveToPosition((page - 1) * pageSize - 1);
                    // Page 2 of 30 seeks to position 29 and reads rows 30 to 59; page 1 seeks to
                    // -1, before the first row.
                    while (items.size() < pageSize && cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String uri = ContentUris.withAppendedId(getContentUri(type), id).toString();
                        // For videos createdAt carries the duration in ms.
                        long createdAt = type == TYPE_VIDEO ? cursor.getLong(5) : cursor.getLong(5) * 1000;
                        // MediaStore dates are in seconds, so date modified is multiplied by 1000,
                        // like date added.
                        items.add(new MediaItem(id, uri, uri, null, null, createdAt,
                                cursor.getInt(3), cursor.getString(1), 0, 0,
                                cursor.getLong(2), cursor.getLong(4) * 1000));
                    }
                } finally {
                    cursor.close();
                }
            }
            // With 45 rows, page 2 brings 15 with hasMore true, and page 3 brings none with
            // hasMore false.
            mainHandler.post(() -> callback.onLoaded(items, items.size(), !items.isEmpty()));
        });
    }

    private static Uri getContentUri(int type) {
        // GIF loads read the images collection, so only videos use another URI.
        return type == TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * All rows of the type, newest first, limited to one bucket unless bucketId is -1.
     */
    private Cursor query(int type, long bucketId, String[] projection) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Images exclude GIFs by MIME type, GIFs keep only them, and videos have no type filter.
        if (type == TYPE_IMAGE) {
            selection.append(MediaStore.MediaColumns.MIME_TYPE).append("!=?");
            args.add(MIME_GIF);
        } else if (type == TYPE_GIF) {
            selection.append(MediaStore.MediaColumns.MIME_TYPE).append("=?");
            args.add(MIME_GIF);
        }
        if (bucketId != -1) {
            // Joined with AND; the arguments are added in the same order as the placeholders.
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Images.ImageColumns.BUCKET_ID).append("=?");
            args.add(String.valueOf(bucketId));
        }
        // With no condition, both selection and arguments are null, which returns every row of the
        // collection.
        return context.getContentResolver().query(getContentUri(type), projection,
                selection.length() > 0 ? selection.toString() : null,
                args.isEmpty() ? null : args.toArray(new String[0]), ORDER_BY);
    }
}
