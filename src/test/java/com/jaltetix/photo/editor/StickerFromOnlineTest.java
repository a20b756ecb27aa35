/*
 * Checks that StickerFromOnlineActivity downloads the image named by its "URI" extra and saves it
 * as a sticker. For each case, the test starts the activity and waits until the result fragment
 * fills the container. It then reads the saved WebP from the pack folder and walks its RIFF
 * chunks, and reads the database rows through onWorker after drain(). Every test first calls
 * removeAllPacks, because the sticker database is shared by all tests in the JVM. The size-cap
 * cases serve generated GIFs from a loopback HttpServer on a free port. The failure case points at
 * a port whose socket is already closed.
 */
package com.jaltetix.photo.editor;

import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.drain;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.onWorker;
import static com.jaltetix.photo.editor.img.sticker.maker.WhatsAppAddTest.installWhatsApp;
import static com.jaltetix.photo.editor.img.sticker.maker.ui.PackDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * J16: a GIF from the content server stand-in becomes an animated WebP sticker in a new default
 * pack, and the result screen hands that pack to WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerFromOnlineTest {

    /**
     * The application context, used to build intents and to open the shared StickerDatabase and
     * pack files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlineGifBecomesAnimatedSticker() throws Exception {
        // Started before the activity is built, because the download begins during setup() and its
        // URI must be answerable by then.
        ContentServer.start();
        // With no packs left, the sticker must land in a newly made default pack, which the name
        // check and the single-row counts below rely on.
        removeAllPacks();
        StickerFromOnlineActivity activity = Robolectric.buildActivity(StickerFromOnlineActivity.class,
                new Intent(context, StickerFromOnlineActivity.class)
                        .putExtra("URI", "http://www.photo-editor.example/alphaCamera/gifs/dance.gif")).setup().get();
        // The activity sets stickerPack and sticker once the save is done, and the result fragment
        // replacing the container is the visible signal of that.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof StickerResultFragment);

        StickerPack pack = activity.stickerPack;
        Sticker sticker = activity.sticker;
        assertEquals("My Sticker Pack", pack.getName());
        assertTrue(pack.isAnimated());
        // A non-empty tray file shows the pack's icon was written next to the sticker.
        assertTrue(StickerFiles.getPackFile(context, pack.getIdentifier(), pack.getTrayImageFile()).length() > 0);
        byte[] webp = Files.readAllBytes(StickerFiles.getPackFile(context, pack.getIdentifier(), sticker.getImageFileName()).toPath());
        // A WebP file starts with "RIFF" in bytes 0 to 3, then a four-byte size, then "WEBP" in
        // bytes 8 to 11; ISO_8859_1 maps each byte to one char, so the codes compare exactly.
        assertEquals("RIFF", new String(webp, 0, 4, StandardCharsets.ISO_8859_1));
        assertEquals("WEBP", new String(webp, 8, 4, StandardCharsets.ISO_8859_1));
        // The same 500 000 byte cap that the size tests below rely on.
        assertTrue(webp.length <= 500000);
        // One frame per frame of dance.gif (three, each shown once): chunks VP8X, ANIM, 3 x ANMF.
        assertEquals(List.of("VP8X", "ANIM", "ANMF", "ANMF", "ANMF"), chunks(webp));

        // drain() lets the queued repository writes finish before the rows are read back.
        drain();
        // Exactly one pack row must exist for the identifier, and it must also be flagged animated
        // in storage, not only in memory.
        List<StickerPack> rows = onWorker(() -> StickerDatabase.getInstance(context).stickerPackDao().findPackList(pack.getIdentifier()));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isAnimated());
        List<Sticker> stickers = onWorker(() -> StickerDatabase.getInstance(context).stickerDao().getStickers(pack.getIdentifier()));
        assertEquals(1, stickers.size());
        // The stored row must point at the same file that was checked above.
        assertEquals(sticker.getImageFileName(), stickers.get(0).getImageFileName());

        // The result screen's "add" is the chooser of J8 for this pack.
        installWhatsApp();
        // Clicking add goes out through startActivityForResult as a chooser, so the shadow records
        // it as an IntentForResult rather than a plain start.
        activity.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        // The chooser wraps the real add intent in EXTRA_INTENT; the pack id and name extras are
        // read from that inner intent.
        Intent add = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pack.getIdentifier(), add.getStringExtra("sticker_pack_id"));
        assertEquals("My Sticker Pack", add.getStringExtra("sticker_pack_name"));
        // Sending RESULT_OK back to the activity runs its result handling, which ends in the
        // success toast.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals("add stickers successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A short GIF whose WebP passes 500 000 bytes is saved with fewer of its own frames, down to
     * one when the GIF has fewer than the five frames a retry drops.
     */
    @Test
    public void oversizeShortGifLosesFrames() throws Exception {
        // Twelve noisy 256 px frames exceed the cap, so at least one frame must go and at least
        // one must stay.
        long frames = savedFrameCount(GifStickerTest.markedNoiseGif(256, 12));
        assertTrue(frames > 0 && frames < 12);
        // With only four frames, fewer than the five a retry drops, the result can only be one to
        // three frames.
        frames = savedFrameCount(GifStickerTest.markedNoiseGif(512, 4));
        assertTrue(frames > 0 && frames < 4);
    }

    /** Saves a GIF served from this machine and returns the frame count of the stored sticker. */
    private long savedFrameCount(byte[] gif) throws Exception {
        // Port 0 asks for a free ephemeral port on the loopback address; the backlog of 0 leaves
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request gets the whole GIF with its exact length as Content-Length, then the
        // exchange is closed so the client sees the end of the body.
        server.createContext("/big.gif", exchange -> {
            exchange.sendResponseHeaders(200, gif.length);
            exchange.getResponseBody().write(gif);
            exchange.close();
        });
        server.start();
        // The finally stops the server even when an assertion fails, so the port does not stay
        // bound for later tests.
        try {
            // Cleared again for every GIF, because savedFrameCount runs twice in one test.
            removeAllPacks();
            StickerFromOnlineActivity activity = Robolectric.buildActivity(StickerFromOnlineActivity.class,
                    new Intent(context, StickerFromOnlineActivity.class)
                            .putExtra("URI", "http://localhost:" + server.getAddress().getPort() + "/big.gif")).setup().get();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof StickerResultFragment);

            byte[] webp = Files.readAllBytes(StickerFiles.getPackFile(context, activity.stickerPack.getIdentifier(),
                    activity.sticker.getImageFileName()).toPath());
            assertTrue(webp.length <= 500000);
            // Each stored animation frame is one ANMF chunk, so counting them gives the saved
            // frame count.
            return chunks(webp).stream().filter("ANMF"::equals).count();
        } finally {
            server.stop(0);
        }
    }

    /**
     * A download that fails closes the progress dialog and says so.
     */
    @Test
    public void failedDownloadIsShown() throws Exception {
        int port;
        // Binding to port 0 reserves a free port number; try-with-resources closes the socket
        // right away, so nothing is listening there when the activity connects.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Robolectric.buildActivity(StickerFromOnlineActivity.class, new Intent(context, StickerFromOnlineActivity.class)
                .putExtra("URI", "http://localhost:" + port + "/gone.gif")).setup();
        // getLatestDialog must be the progress dialog the activity opened; the wait ends once the
        // failure has closed it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
    }

    /** The four-character codes of the RIFF chunks of a WebP file, in order. */
    private static List<String> chunks(byte[] webp) {
        // Chunks are collected in file order, so the test can compare the exact sequence.
        List<String> chunks = new java.util.ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(webp).order(ByteOrder.LITTLE_ENDIAN);
        // The walk starts after the 12-byte file header; each chunk has a 4-byte code and a 4-byte
        // little-endian size, and its payload is padded to an even length. For example, a chunk at
        // 12 with size 9 advances by 8 + 10 to 30. The walk stops when fewer than 8 bytes remain.
        for (int at = 12; at + 8 <= webp.length; at += 8 + ((buffer.getInt(at + 4) + 1) & ~1)) {
            chunks.add(new String(webp, at, 4, StandardCharsets.ISO_8859_1));
        }
        return chunks;
    }

    /** A first run: the database (shared by the tests of this JVM) holds no pack. */
    private void removeAllPacks() throws Exception {
        StickerDatabase database = StickerDatabase.getInstance(context);
        // Packs are read on the worker and then deleted one by one, each pack's stickers before
        // the pack itself.
        for (StickerPack pack : onWorker(() -> database.stickerPackDao().getAllPacks())) {
            List<Sticker> stickers = onWorker(() -> database.stickerDao().getStickers(pack.getIdentifier()));
            // A pack with no stickers passes an empty array here.
            StickerRepository.getInstance().deleteStickers(stickers.toArray(new Sticker[0]));
            StickerRepository.getInstance().deletePacks(pack);
        }
        // Waits for the queued deletes, so the activity that starts next sees an empty database.
        drain();
    }
}
