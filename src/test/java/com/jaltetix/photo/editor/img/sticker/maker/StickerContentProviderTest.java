package com.jaltetix.photo.editor.img.sticker.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;
import com.jaltetix.photo.editor.util.AppExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The rules of StickerContentProvider that WhatsApp relies on, queried through a ContentResolver on
 * a worker thread as WhatsApp's binder calls arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    static final String AUTHORITY = "com.jaltetix.photo.editor.collage.maker.stickercontentprovider";

    private final Context context = RuntimeEnvironment.getApplication();

    /** GAPS §4 #4: one or two stickers are padded to three rows, and the padding files open. */
    @Test
    public void smallPacksArePaddedWithOpenableAssets() throws Exception {
        String one = "pad_one_" + System.nanoTime();
        String two = "pad_two_" + System.nanoTime();
        String none = "pad_none_" + System.nanoTime();
        store(new StickerPack(one, "One", "Me", "tray.webp", "1", false), new Sticker(0, one, "a.webp", 0L, false));
        store(new StickerPack(two, "Two", "Me", "tray.webp", "1", false),
                new Sticker(0, two, "a.webp", 0L, false), new Sticker(0, two, "b.webp", 0L, false));
        store(new StickerPack(none, "None", "Me", "tray.webp", "1", false));

        assertEquals(List.of("a.webp", "getstickerpack.webp", "getstickerpack2.webp"), stickerNames(one));
        assertEquals(List.of("a.webp", "b.webp", "getstickerpack2.webp"), stickerNames(two));
        assertEquals(List.of(), stickerNames(none));

        for (String padding : new String[]{"getstickerpack.webp", "getstickerpack2.webp"}) {
            byte[] expected;
            try (InputStream in = context.getAssets().open(padding)) {
                expected = in.readAllBytes();
            }
            assertArrayEquals(padding, expected, read(asset(one, padding)));
        }
    }

    /** GAPS §4 #5: a file URI has a MIME type; an unknown path is refused. */
    @Test
    public void getTypeOfStickerFiles() {
        ContentResolver resolver = context.getContentResolver();
        assertEquals("image/webp", resolver.getType(asset("any", "s.webp")));
        assertTrue(resolver.getType(uri("metadata")).startsWith("vnd.android.cursor.dir/"));
        assertTrue(resolver.getType(uri("metadata/any")).startsWith("vnd.android.cursor.item/"));
        try {
            resolver.getType(uri("nothing/here"));
            fail("an unknown path has no type");
        } catch (IllegalArgumentException expected) {
            // the provider's answer for unknown URIs
        }
    }

    /**
     * A user pack's files come from the sticker folder, an online pack's (packType 1) from
     * filesDir/onlineStickers; a name that is not the pack's tray or one of its stickers opens
     * nothing.
     */
    @Test
    public void filesAreRoutedByPackType() throws Exception {
        String user = "user_" + System.nanoTime();
        String online = "online_" + System.nanoTime();
        store(new StickerPack(user, "User", "Me", "tray.webp", "1", false), new Sticker(0, user, "s.webp", 0L, false));
        store(new StickerPack(online, "Online", "StickerMaker", online + "_tray.webp", "", "", "", "", "1", false, false, 1),
                new Sticker(0, online, online + "_s_0.webp", 0L, false));
        write(StickerFiles.getPackFile(context, user, "tray.webp"), "user tray");
        write(StickerFiles.getPackFile(context, user, "s.webp"), "user sticker");
        write(StickerFiles.getPackFile(context, user, "stranger.webp"), "not listed");
        write(new File(context.getFilesDir(), "onlineStickers/" + online + "/" + online + "_tray.webp"), "online tray");
        write(new File(context.getFilesDir(), "onlineStickers/" + online + "/" + online + "_s_0.webp"), "online sticker");

        assertEquals("user tray", new String(read(asset(user, "tray.webp"))));
        assertEquals("user sticker", new String(read(asset(user, "s.webp"))));
        assertEquals("online tray", new String(read(asset(online, online + "_tray.webp"))));
        assertEquals("online sticker", new String(read(asset(online, online + "_s_0.webp"))));
        for (Uri refused : new Uri[]{asset(user, "stranger.webp"), asset("no_such_pack", "tray.webp")}) {
            try {
                read(refused);
                fail("opened " + refused);
            } catch (FileNotFoundException expected) {
                // the provider gave no descriptor
            }
        }
    }

    /** The metadata row carries the pack's flags and version as WhatsApp reads them. */
    @Test
    public void metadataOfOnePack() throws Exception {
        String id = "meta_" + System.nanoTime();
        StickerPack pack = new StickerPack(id, "Moving", "Me", "tray.webp", "7", true);
        store(pack);
        List<String> row = onWorker(() -> {
            try (Cursor cursor = context.getContentResolver().query(uri("metadata/" + id), null, null, null, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                List<String> values = new ArrayList<>();
                for (String column : new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
                        "sticker_pack_icon", "image_data_version", "animated_sticker_pack", "whatsapp_will_not_cache_stickers"}) {
                    values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                return values;
            }
        });
        assertEquals(List.of(id, "Moving", "Me", "tray.webp", "7", "1", "0"), row);
    }

    static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    static Uri asset(String identifier, String file) {
        return uri("stickers_asset/" + identifier + "/" + file);
    }

    /** Stores the pack and its stickers the way the makers do, and waits until they are written. */
    static void store(StickerPack pack, Sticker... stickers) throws InterruptedException {
        StickerRepository.getInstance().savePack(pack);
        if (stickers.length > 0) {
            StickerRepository.getInstance().saveStickers(stickers);
        }
        drain();
    }

    /** Waits for the app's single database executor to run everything queued before. */
    public static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AppExecutors.getInstance().getExecutor().execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static List<String> stickerNames(String identifier) throws Exception {
        return column(uri("stickers/" + identifier), "sticker_file_name");
    }

    /** One column of every row the provider answers for uri. */
    static List<String> column(Uri uri, String column) throws Exception {
        return onWorker(() -> {
            List<String> values = new ArrayList<>();
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
            }
            return values;
        });
    }

    /** The bytes of the file the provider opens for uri; FileNotFoundException when it opens none. */
    static byte[] read(Uri uri) throws Exception {
        try {
            return onWorker(() -> {
                ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "r");
                if (fd == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                // Closed through the stream only: ParcelFileDescriptor.close needs java.io opened
                // to Robolectric, which the test JVM does not do.
                try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
                    return in.readAllBytes();
                }
            });
        } catch (java.util.concurrent.ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /** WhatsApp's calls arrive on binder threads, never on the app's main thread. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }
}
