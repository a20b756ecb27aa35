/*
 * Exercises the online pack screen with ContentServer started. Its add button shows a progress
 * dialog, downloads the pack's zip and unzips it under filesDir/onlineStickers. It then stores a
 * pack row of type 1 with its sticker rows and starts the chooser for request 200, and a second
 * add reuses what was stored. A VIP pack opens BillingActivity instead and downloads nothing. Two
 * further tests call StickerPackDownloader and OnlineStickerManager directly, for a pack the
 * server lacks and for zip entries that would escape the folder.
 */
package com.jaltetix.photo.editor.img.sticker.maker.ui;

import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.drain;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.onWorker;
import static com.jaltetix.photo.editor.img.sticker.maker.WhatsAppAddTest.installWhatsApp;
import static com.jaltetix.photo.editor.img.sticker.maker.ui.PackDetailTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.dialog.DownloadPackDialog;
import com.jaltetix.photo.editor.img.sticker.billing.BillingActivity;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerManager;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerPack;
import com.jaltetix.photo.editor.img.sticker.online.StickerPackDownloader;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * J10: a Store pack downloaded from the content server stand-in, stored as an online pack and
 * handed to WhatsApp; the VIP gate; the unzip rules the download rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePackDetailTest {

    /**
     * Folder in the test tree, relative to the working directory, holding config_child.json and
     * each pack's folder with its zip. The tests read it directly to compare against what was
     * downloaded.
     */
    private static final String STORE = "stubs/server/www/alphaCamera/onlinePacks/";

    /**
     * The Robolectric application, whose filesDir holds the onlineStickers folder checked below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadStoreAndAddToWhatsApp() throws Exception {
        ContentServer.start();
        installWhatsApp();
        // The cats pack has a fixed identifier, so rows an earlier test stored in this JVM are
        // removed first. Otherwise the row and sticker counts below could be off.
        removeRows("cats");
        OnlinePackDetailActivity activity = open(storePack("cats"));
        activity.findViewById(R.id.btn_add).performClick();
        // The click first shows a DownloadPackDialog. Download and unzip then proceed in the
        // background, so the test waits for the chooser instead of checking at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadPackDialog);
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the recorded intent in place, so the get on the next line still returns it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        Intent add = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("cats", add.getStringExtra("sticker_pack_id"));
        assertEquals("Cats", add.getStringExtra("sticker_pack_name"));
        // By the time the chooser starts, the progress dialog is closed and its last reading is
        // 100%.
        assertFalse(progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_percent)).getText().toString());

        // The zip's files under filesDir/onlineStickers, the zip itself gone.
        File folder = new File(context.getFilesDir(), "onlineStickers");
        // Each entry of the server's zip must exist, byte for byte and under the same name, in the
        // unzipped folder.
        try (ZipFile zip = new ZipFile(STORE + "cats/cats.zip")) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                assertArrayEquals(entry.getName(), zip.getInputStream(entry).readAllBytes(),
                        Files.readAllBytes(new File(folder, entry.getName()).toPath()));
            }
        }
        assertFalse(new File(folder, "cats.zip").exists());
        List<StickerPack> rows = packRows("cats");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getPackType());
        // Names follow the identifier: "cats_tray.webp" for the tray and "cats_s_0" to "cats_s_2"
        // for the stickers, in that order.
        assertEquals("cats_tray.webp", rows.get(0).getTrayImageFile());
        assertEquals(List.of("cats_s_0.webp", "cats_s_1.webp", "cats_s_2.webp"), names(stickers("cats")));

        // Added again: no second download, no second set of rows.
        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(200, shadow.getNextStartedActivityForResult().requestCode);
        // The same dialog object is still the latest, so no second progress dialog was shown. The
        // sticker count staying 3 shows no rows were added.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
        assertEquals(3, stickers("cats").size());
    }

    @Test
    public void vipPackOpensThePaywall() throws Exception {
        ContentServer.start();
        installWhatsApp();
        // gold is a VIP entry in config_child.json: its badge is visible and the add button goes
        // to the paywall.
        OnlinePackDetailActivity activity = open(storePack("gold"));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.iv_vip).getVisibility());
        activity.findViewById(R.id.btn_add).performClick();
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), paywall.getComponent().getClassName());
        // No progress dialog is created for a VIP pack.
        assertNull(ShadowDialog.getLatestDialog());
        // A second of main-looper time lets any posted work run before checking that nothing was
        // downloaded or unpacked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new OnlineStickerManager().isDownloaded("gold"));
        assertFalse(new File(context.getFilesDir(), "onlineStickers/gold").exists());
    }

    /** A pack the server lacks answers 404: the download fails and nothing is saved as the zip. */
    @Test
    public void missingPackFailsTheDownload() throws Exception {
        ContentServer.start();
        File zip = new File(context.getFilesDir(), "onlineStickers/gone.zip");
        // The listener completes this future from whichever thread calls it, so the test can block
        // on the outcome.
        CompletableFuture<String> result = new CompletableFuture<>();
        // The gone pack does not exist on the server, so the request must end in onFailure.
        StickerPackDownloader.download("http://www.stickerpacks.example/alphaCamera/onlinePacks/gone/gone.zip", zip.getPath(),
                new StickerPackDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess() {
                        result.complete("success");
                    }

                    @Override
                    public void onFailure() {
                        result.complete("failure");
                    }
                });
        // get throws after 10 s instead of returning if no callback arrives.
        assertEquals("failure", result.get(10, TimeUnit.SECONDS));
        // No file is left at the zip path after the failure.
        assertFalse(zip.exists());
    }

    /**
     * A zip entry that would land outside onlineStickers stops the unzip before it is written; the
     * pack then counts as not downloaded and no "unzipped" is reported.
     */
    @Test
    public void unzipRefusesEntriesOutsideTheFolder() throws Exception {
        File dest = new File(context.getFilesDir(), "onlineStickers");
        dest.mkdirs();
        File zip = new File(dest, "evil.zip");
        // The first entry's "../" resolves to filesDir itself, one level above onlineStickers,
        // while the second is an ordinary entry under evil/.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../escaped.webp"));
            out.write(1);
            out.putNextEntry(new ZipEntry("evil/evil_tray.webp"));
            out.write(2);
        }
        List<String> calls = new ArrayList<>();
        OnlineStickerManager manager = new OnlineStickerManager();
        // Only onUnzipped is recorded; the other callbacks do nothing here.
        manager.setCallback(new OnlineStickerManager.OnlineStickerCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onPackCreated() {
            }

            @Override
            public void onUnzipped() {
                calls.add("unzipped");
            }
        });
        assertFalse(manager.isDownloaded("evil"));
        // The escaping entry comes first, and the assertions follow the call with no waiting. They
        // show no file escaped, onUnzipped was not called and the pack still counts as not
        // downloaded.
        manager.unzip(dest.getPath(), zip.getPath());
        assertFalse(new File(context.getFilesDir(), "escaped.webp").exists());
        assertEquals(List.of(), calls);
        assertFalse(manager.isDownloaded("evil"));
    }

    /** The pack as the Store hands it over: a row of the server's config_child.json. */
    private static OnlineStickerPack storePack(String identifier) throws Exception {
        // Reads the JSON from disk rather than over HTTP and returns the first entry whose
        // identifier matches. An unknown identifier fails the test with the identifier as the
        // message.
        String json = new String(Files.readAllBytes(new File(STORE + "config_child.json").toPath()));
        for (OnlineStickerPack pack : new Gson().fromJson(json, OnlineStickerPack[].class)) {
            if (pack.getIdentifier().equals(identifier)) {
                return pack;
            }
        }
        throw new AssertionError(identifier);
    }

    private OnlinePackDetailActivity open(OnlineStickerPack pack) {
        // The pack reaches the screen as the "OnlineStickerPack" parcelable extra.
        return Robolectric.buildActivity(OnlinePackDetailActivity.class,
                new Intent(context, OnlinePackDetailActivity.class).putExtra("OnlineStickerPack", pack)).setup().get();
    }

    /** The database outlives each test in this JVM: rows another test stored are removed first. */
    private void removeRows(String identifier) throws Exception {
        List<Sticker> stickers = stickers(identifier);
        // Sticker rows are deleted before the pack rows, and drain follows so the deletes finish
        // before the test goes on.
        StickerRepository.getInstance().deleteStickers(stickers.toArray(new Sticker[0]));
        StickerRepository.getInstance().deletePacks(packRows(identifier).toArray(new StickerPack[0]));
        drain();
    }

    private List<Sticker> stickers(String id) throws Exception {
        // Database reads run through onWorker and return the DAO's list for the identifier.
        return onWorker(() -> StickerDatabase.getInstance(context).stickerDao().getStickers(id));
    }

    private List<StickerPack> packRows(String id) throws Exception {
        return onWorker(() -> StickerDatabase.getInstance(context).stickerPackDao().findPackList(id));
    }

    private static List<String> names(List<Sticker> stickers) {
        // Keeps the DAO's order, so the result can be compared with an ordered list.
        List<String> names = new ArrayList<>();
        for (Sticker sticker : stickers) {
            names.add(sticker.getImageFileName());
        }
        return names;
    }
}
