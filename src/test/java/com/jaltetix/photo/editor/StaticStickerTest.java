/*
 * Tests the static sticker path from an album photo to a stored pack, the pack picker behind the
 * editor's save, and the 100 KB WebP size rule. It also holds helpers the other sticker tests
 * call. Each test starts from prepare, which empties the sticker database and registers
 * MediaProvider for the media authority. Tests then drive activities, poll with waitFor until
 * background work shows, and read the database back through onDisk so that reads queue behind the
 * app's own writes. The WebP helpers check RIFF headers and decoded sizes, and animationFrames
 * splits an animated file into still images that can be decoded.
 */
package com.jaltetix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.ui.NewPackActivity;
import com.jaltetix.photo.editor.util.AppExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J4: a photo picked in the album becomes a static sticker. Also the pack choice of
 * StaticMakerActivity.saveSticker and the size rule of image.BitmapUtils.saveCompressedWebp.
 * The media provider, waiting and WebP helpers here are used by the other sticker job tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticStickerTest {

    /**
     * Set again before each test to the application that prepare returns.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = prepare();
    }

    @Test
    public void photoFromAlbumBecomesStaticSticker() throws Exception {
        // A 3000x1000 source photo. Its media row is bucket 7 named Camera, added at second 1000,
        // with duration 0.
        File photo = writeImage(new File(app.getCacheDir(), "photo.png"), 3000, 1000, Color.RED, Color.BLUE);
        Uri row = addMedia(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7, "Camera", "image/png", 1000, 0, photo);

        // The album reads MediaProvider through the resolver, so the single row added above must
        // be its only item.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null, "the album grid");
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click starts the editor with the content row's URI as a string, not the file path.
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(StaticMakerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(row.toString(), editor.getStringExtra("URI"));

        StaticMakerActivity maker = Robolectric.buildActivity(StaticMakerActivity.class, editor).setup().get();
        // Decoding runs in the background, so this wait must come before the size check.
        waitFor(() -> maker.bitmap != null, "the decoded photo");
        // Within the texture size limit (2048 here) on both sides.
        assertEquals(1500, maker.bitmap.getWidth());
        // With no packs stored, save leads straight to the result screen with no picker, and the
        // sticker goes into a new pack named My Sticker Pack.
        maker.findViewById(R.id.iv_save).performClick();
        waitFor(() -> shown(maker) instanceof StickerResultFragment, "the result screen");

        StickerPack pack = maker.stickerPack;
        File file = StickerFiles.getPackFile(app, pack.getIdentifier(), maker.sticker.getImageFileName());
        // Sticker files sit under files/alphaCamera/.stickers/ followed by the pack id.
        assertEquals(new File(app.getFilesDir(), "alphaCamera/.stickers/" + pack.getIdentifier()), file.getParentFile());
        // The saved sticker is a 512x512 WebP under 100 KB, even though the source is 3:1.
        assertWebp(file, 512, 512);
        assertTrue(file.length() < 100 * 1024);
        // The new pack also received a non-empty tray image.
        assertTrue(StickerFiles.getPackFile(app, pack.getIdentifier(), pack.getTrayImageFile()).length() > 0);
        assertEquals("My Sticker Pack", storedPack(pack.getIdentifier()).getName());
        assertEquals(maker.sticker.getImageFileName(), storedStickers(pack.getIdentifier()).get(0).getImageFileName());
    }

    /**
     * With packs stored the user picks one: only static packs below 30 stickers are offered, and
     * "new pack" goes through NewPackActivity (result 100) into a pack of the given name.
     */
    @Test
    public void packPickerOffersFittingPacksAndCreatesNewPack() throws Exception {
        // Three packs are stored: a static one with 2 stickers, an animated one, and a static one
        // already at 30. Only the first fits.
        storePack("mine", "Mine", false, 2);
        storePack("moving", "Moving", true, 1);
        storePack("full", "Full", false, 30);
        StaticMakerActivity maker = openEditor();

        maker.findViewById(R.id.iv_save).performClick();
        RecyclerView packs = pickerList();
        // Two rows: row 0 is the new-pack entry and row 1 is the single fitting pack.
        assertEquals(2, packs.getAdapter().getItemCount());
        assertEquals("Mine", ((TextView) packs.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_name)).getText().toString());
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent form = shadowOf(maker).getNextStartedActivity();
        assertEquals(NewPackActivity.class.getName(), form.getComponent().getClassName());
        // Hands back the form's result as if NewPackActivity had finished OK with name and
        // publisher extras.
        shadowOf(maker).receiveResult(form, Activity.RESULT_OK,
                new Intent().putExtra("name", "Holiday").putExtra("publisher", "Me"));
        waitFor(() -> shown(maker) instanceof StickerResultFragment, "the result screen");

        String id = maker.stickerPack.getIdentifier();
        StickerPack stored = storedPack(id);
        assertEquals("Holiday", stored.getName());
        assertEquals("Me", stored.getPublisher());
        assertFalse(stored.isAnimated());
        // The new pack had no tray: a 96x96 one is made from the sticker.
        assertWebp(StickerFiles.getPackFile(app, id, stored.getTrayImageFile()), 96, 96);
        assertEquals(1, storedStickers(id).size());
    }

    /**
     * A picked pack gets the sticker; its tray stays and its image version rises.
     */
    @Test
    public void pickedPackGetsTheSticker() throws Exception {
        // With 2 stickers stored, the pack holds 3 after the save, and its version rises from 1 to
        // 2.
        storePack("mine", "Mine", false, 2);
        StaticMakerActivity maker = openEditor();

        maker.findViewById(R.id.iv_save).performClick();
        // Row 1 is the stored pack; row 0 would open the new-pack form.
        pickerList().findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shown(maker) instanceof StickerResultFragment, "the result screen");

        StickerPack stored = storedPack("mine");
        assertEquals("tray.webp", stored.getTrayImageFile());
        assertEquals("2", stored.getImageDataVersion());
        assertEquals(3, storedStickers("mine").size());
        assertWebp(StickerFiles.getPackFile(app, "mine", maker.sticker.getImageFileName()), 512, 512);
    }

    /**
     * A photo whose WebP at quality 80 is 100 KB or more is written again at lower quality until
     * it is under 100 KB.
     */
    @Test
    public void compressedWebpStaysUnder100KB() throws Exception {
        // Random opaque pixels with seed 1 compress poorly, so quality 80 alone reaches 100 KB.
        // The next assert checks this, so the rest of the test really exercises the lower-quality
        // retry.
        Bitmap noise = noise(512, 512, 1);
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.WEBP, 80, first);
        assertTrue("quality 80 alone is too big", first.size() >= 100 * 1024);

        // The return value is expected to be 1; the file is then read back from the pack folder
        // named pack_size.
        assertEquals(1, BitmapUtils.saveCompressedWebp(noise, "pack_size", "noise.webp", 80));
        File file = StickerFiles.getPackFile(app, "pack_size", "noise.webp");
        assertWebp(file, 512, 512);
        assertTrue(file.length() < 100 * 1024);
    }

    /**
     * Opens the editor on a 300x400 gradient photo given as a plain path. It waits until the photo
     * is decoded and the pack list is loaded and non-empty, so the save click shows the picker.
     */
    private StaticMakerActivity openEditor() throws Exception {
        File photo = writeImage(new File(app.getCacheDir(), "photo.png"), 300, 400, Color.GREEN, Color.YELLOW);
        Intent intent = new Intent(app, StaticMakerActivity.class).putExtra("URI", photo.getAbsolutePath());
        StaticMakerActivity maker = Robolectric.buildActivity(StaticMakerActivity.class, intent).setup().get();
        waitFor(() -> maker.bitmap != null && maker.stickerPacks != null && !maker.stickerPacks.isEmpty(),
                "the photo and the pack list");
        return maker;
    }

    private RecyclerView pickerList() throws Exception {
        // The picker is the latest dialog, and the first RecyclerView found in its window holds
        // the pack rows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        List<RecyclerView> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), RecyclerView.class, found);
        RecyclerView list = found.get(0);
        // Waits until the last row has a view holder, so any row can be clicked by position.
        waitFor(() -> list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null,
                "the pack list");
        return list;
    }

    /**
     * Creates an empty tray file, then on the database executor inserts the pack at image version
     * 1 plus the given number of stickers named s0.webp upward.
     */
    private void storePack(String id, String name, boolean animated, int stickers) throws Exception {
        // An empty file is enough: the picked-pack test checks that the tray name stays, not what
        // the file holds.
        StickerFiles.getPackFile(app, id, "tray.webp").createNewFile();
        onDisk(() -> {
            StickerDatabase db = StickerDatabase.getInstance(app);
            db.stickerPackDao().insert(new StickerPack(id, name, "Me", "tray.webp", "1", animated));
            for (int i = 0; i < stickers; i++) {
                db.stickerDao().insertStickers(new Sticker(0, id, "s" + i + ".webp", 0L, false));
            }
            return null;
        });
    }

    // ---- helpers shared by the sticker job tests ----

    /**
     * Fresh state for a job test: frames wait for the clock, the database (kept by the JVM
     * across tests) is emptied and the media provider is registered.
     */
    public static Context prepare() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context app = RuntimeEnvironment.getApplication();
        // The database outlives a single test, so every table is cleared on the executor before
        // the next test writes.
        onDisk(() -> {
            StickerDatabase.getInstance(app).clearAllTables();
            return null;
        });
        // Each call registers a fresh MediaProvider, and its onCreate closes the table left by the
        // previous test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return app;
    }

    /**
     * Runs the looper and lets background threads work until done holds, for at most 20 s.
     */
    public static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        // Up to 1000 rounds of 20 ms looper time plus a 20 ms sleep, which is the 20 s limit. The
        // condition is checked after each idle, so even one that already holds costs one round.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs work on the database executor, after every write queued before it.
     */
    public static <T> T onDisk(Callable<T> work) throws Exception {
        // The FutureTask runs on the executor and carries its result or exception back. get
        // rethrows a failure wrapped in ExecutionException and throws TimeoutException after 20 s.
        FutureTask<T> task = new FutureTask<>(work);
        AppExecutors.getInstance().getExecutor().execute(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /**
     * Fails unless exactly one pack has this id, so both a missing pack and a duplicate are caught
     * here.
     */
    public static StickerPack storedPack(String id) throws Exception {
        List<StickerPack> packs = onDisk(() -> StickerDatabase.getInstance(RuntimeEnvironment.getApplication())
                .stickerPackDao().findPackList(id));
        assertEquals(1, packs.size());
        return packs.get(0);
    }

    public static List<Sticker> storedStickers(String id) throws Exception {
        return onDisk(() -> StickerDatabase.getInstance(RuntimeEnvironment.getApplication())
                .stickerDao().getStickers(id));
    }

    /**
     * The fragment in fl_container, which is the screen the activity is showing; null until one is
     * added.
     */
    public static Fragment shown(BaseStickerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Walks depth first and adds a parent before its children, so found.get(0) is the outermost
     * match.
     */
    public static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * A PNG file with a diagonal gradient from one colour to another.
     */
    public static File writeImage(File file, int width, int height, int from, int to) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The gradient runs from the top-left corner to the bottom-right and is clamped past its
        // ends.
        paint.setShader(new LinearGradient(0, 0, width, height, from, to, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        return writePng(file, bitmap);
    }

    public static File writePng(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Opaque pixels of random colour, where the same seed always gives the same image. The copy
     * turns the immutable bitmap that createBitmap returns from an array into a mutable one.
     */
    public static Bitmap noise(int width, int height, long seed) {
        Random random = new Random(seed);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // nextInt(0x1000000) gives 24 random colour bits, which are ORed with full alpha.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    public static void assertWebp(File file, int width, int height) throws IOException {
        // Bytes 0-3 must read RIFF and bytes 8-11 WEBP; the size field in bytes 4-7 is not
        // checked.
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals("RIFF", new String(data, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(data, 8, 4, "US-ASCII"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read to get the size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    /**
     * The frames of an animated WebP (RIFF/WEBP with VP8X, ANIM and ANMF chunks), each decoded
     * from its image chunks.
     */
    public static List<Bitmap> animationFrames(byte[] data) throws IOException {
        assertEquals("RIFF", new String(data, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(data, 8, 4, "US-ASCII"));
        assertEquals("VP8X", new String(data, 12, 4, "US-ASCII"));
        boolean anim = false;
        List<Bitmap> frames = new ArrayList<>();
        // Walks the chunks from byte 12, just after the 12-byte RIFF header, and stops once fewer
        // than 8 bytes, one chunk header, remain.
        for (int at = 12; at + 8 <= data.length; ) {
            String fourCC = new String(data, at, 4, "US-ASCII");
            // Chunk payload size, little-endian, right after the 4-byte tag.
            int size = le(data, at + 4, 4);
            if (fourCC.equals("ANIM")) {
                anim = true;
            } else if (fourCC.equals("ANMF")) {
                // An ANMF payload starts at at+8. Its width-1 and height-1 sit 6 and 9 bytes in,
                // at at+14 and at+17, and the frame's own chunks start 16 bytes in, at at+24,
                // leaving size-16 bytes.
                int width = le(data, at + 14, 3) + 1;
                int height = le(data, at + 17, 3) + 1;
                frames.add(decodeFrame(data, at + 24, size - 16, width, height));
            }
            // Chunks are padded to an even length, so a 5-byte payload moves at forward by 8+5+1 =
            // 14.
            at += 8 + size + (size & 1);
        }
        // Frames found without an ANIM chunk still fail here.
        assertTrue("ANIM chunk", anim);
        return frames;
    }

    /**
     * Wraps a frame's ALPH / VP8 / VP8L chunks in a still WebP file and decodes it.
     */
    private static Bitmap decodeFrame(byte[] data, int from, int length, int width, int height) throws IOException {
        // The RIFF size is only known at the end, so four zero bytes hold its place and are filled
        // in below.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes("US-ASCII"));
        out.write(new byte[4]);
        out.write("WEBP".getBytes("US-ASCII"));
        out.write("VP8X".getBytes("US-ASCII"));
        out.write(new byte[]{10, 0, 0, 0, 0x10, 0, 0, 0});
        // Canvas width and height minus one as 24-bit little-endian values; a 512-wide frame
        // writes 511 as 0xFF, 0x01, 0x00.
        out.write(new byte[]{(byte) (width - 1), (byte) ((width - 1) >> 8), (byte) ((width - 1) >> 16)});
        out.write(new byte[]{(byte) (height - 1), (byte) ((height - 1) >> 8), (byte) ((height - 1) >> 16)});
        // Copies the frame's image chunks unchanged.
        out.write(data, from, length);
        byte[] still = out.toByteArray();
        // The RIFF size counts every byte after the first 8 and is stored little-endian in bytes
        // 4-7.
        int size = still.length - 8;
        still[4] = (byte) size;
        still[5] = (byte) (size >> 8);
        still[6] = (byte) (size >> 16);
        still[7] = (byte) (size >> 24);
        // decodeByteArray returns null for data it cannot decode, which the assert turns into a
        // failure.
        Bitmap frame = BitmapFactory.decodeByteArray(still, 0, still.length);
        assertTrue("frame decodes", frame != null);
        return frame;
    }

    /**
     * Reads the bytes as unsigned little-endian, highest byte first, so {0x34, 0x12} gives 0x1234.
     * With 4 bytes, a set top bit makes the int negative.
     */
    private static int le(byte[] data, int at, int bytes) {
        int value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = value << 8 | (data[at + i] & 0xff);
        }
        return value;
    }

    /**
     * Inserts a media row (through the resolver) for a file; date in seconds, duration in ms.
     */
    public static Uri addMedia(Context context, Uri table, long bucket, String bucketName, String mime,
                               long date, long duration, File file) {
        // WIDTH is fixed at 100 whatever the file is; SIZE is the file length, or 0 when there is
        // no file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, bucket);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, file == null ? 0 : file.length());
        values.put(MediaStore.MediaColumns.WIDTH, 100);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        // DURATION is set on image rows as well, since the provider keeps one table for both
        // kinds.
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        // Goes to MediaProvider, which tags the row with the kind taken from the URI and returns
        // the URI with the new id appended.
        Uri row = context.getContentResolver().insert(table, values);
        // Opened through the resolver's registry: a provider's ParcelFileDescriptor does not
        // work in this host (its descriptor is not the file's). No file: an empty stream.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(row, () -> {
            try {
                // Each open makes a new stream over the file; if the file is missing when opened,
                // the error surfaces as UncheckedIOException.
                return file == null ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return row;
    }

    /**
     * MediaStore stand-in for the "media" authority: images and videos of external storage, kept
     * in an in-memory table.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The table of the last test, closed when the next one starts.
         */
        private static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // onCreate runs on each registration, which is once per test, so the previous
            // in-memory table is closed and a new one is made.
            if (db != null) {
                db.close();
            }
            db = SQLiteDatabase.create(null);
            // A single table for images and videos; the kind column, filled on insert, keeps them
            // apart.
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, mime_type TEXT, _size INTEGER, width INTEGER,"
                    + " date_modified INTEGER, date_added INTEGER, duration INTEGER)");
            return true;
        }

        private static String kind(Uri uri) {
            // Segment 1 of a path such as external/images/media, which is images or video.
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only URIs ending in media are answered; any other path gets null.
            if (!"media".equals(uri.getLastPathSegment())) {
                return null; // no thumbnails table
            }
            List<String> args = new ArrayList<>();
            // kind=? leads the WHERE clause, so its argument goes first and the caller's arguments
            // follow in order.
            args.add(kind(uri));
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
            // The caller's selection is wrapped in parentheses so that an OR inside it cannot
            // escape the kind filter.
            String where = "kind=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            return db.query("media", projection, where, args.toArray(new String[0]), null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("kind", kind(uri));
            // db.insert returns -1 on failure, and that value would then be appended as the row
            // id.
            return ContentUris.withAppendedId(uri, db.insert("media", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows are never deleted or updated; both calls report 0 rows, and getType gives no MIME
         * type.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
