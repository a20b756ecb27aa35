/*
 * Drives the pack screen's add button under Robolectric and checks both sides of the hand-off. The
 * first side is the chooser intent started for request 200. The second is the rows and file bytes
 * the sticker provider then serves for that pack. Packs, sticker rows and files are written
 * through StickerContentProviderTest's helpers before the activity is built. Results are then fed
 * back through the shadow activity to check the success toast, the error dialog for an ordinary
 * refusal and the stored repair after a tray-icon refusal.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.asset;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.column;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.onWorker;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.read;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.store;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.uri;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.ui.PackDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J8: "Add to WhatsApp" from a pack screen, WhatsApp's queries to the provider, and the handling of
 * its answer to request 200.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppAddTest {

    /**
     * The Robolectric application, used both to build intents and to resolve pack file paths
     * through StickerFiles.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addPackAndServeItToWhatsApp() throws Exception {
        installWhatsApp();
        // System.nanoTime makes the identifier unique per run, so rows other tests left in the
        // same database cannot match this pack.
        String id = "wa_" + System.nanoTime();
        // copyTrayIcon writes the tray file into the pack folder and returns its name, which
        // becomes the tray the provider serves later.
        StickerPack pack = new StickerPack(id, "Cats", "Me", StickerFiles.copyTrayIcon(context, id), "1", false);
        Sticker[] stickers = new Sticker[3];
        for (int i = 0; i < stickers.length; i++) {
            stickers[i] = new Sticker(0, id, "s" + i + ".webp", 0L, false);
            // Each file holds distinct text ("sticker 0", "sticker 1", "sticker 2"), so the byte
            // comparison below catches the provider serving the wrong file.
            Files.write(StickerFiles.getPackFile(context, id, "s" + i + ".webp").toPath(), ("sticker " + i).getBytes());
        }
        // Puts the pack and its three sticker rows in the database, so the provider queries below
        // can find them.
        store(pack, stickers);

        // The pack reaches the screen as the "StickerPack" parcelable extra, and setup() takes the
        // activity through create, start and resume.
        PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                new Intent(context, PackDetailActivity.class).putExtra("StickerPack", pack)).setup().get();
        activity.findViewById(R.id.btn_add).performClick();
        // The button starts a chooser for a result, and the enable-pack intent WhatsApp would
        // receive is the chooser's EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent add = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals(id, add.getStringExtra("sticker_pack_id"));
        // The authority handed over equals the provider's, so WhatsApp would query the same
        // provider the test queries next.
        assertEquals(StickerContentProviderTest.AUTHORITY, add.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", add.getStringExtra("sticker_pack_name"));

        // WhatsApp's side: the pack list, the pack, its stickers and every file they name.
        assertTrue(column(uri("metadata"), "sticker_pack_identifier").contains(id));
        // Querying metadata for one identifier yields a single row, hence a one-name list.
        assertEquals(List.of("Cats"), column(uri("metadata/" + id), "sticker_pack_name"));
        List<String> tray = column(uri("metadata/" + id), "sticker_pack_icon");
        List<String> files = column(uri("stickers/" + id), "sticker_file_name");
        assertEquals(List.of("s0.webp", "s1.webp", "s2.webp"), files);
        // The tray name joins the sticker names, so every file name the provider hands out is
        // opened through asset and compared with the bytes on disk.
        List<String> all = new ArrayList<>(tray);
        all.addAll(files);
        for (String file : all) {
            // The file name is the assertion message, so a failure names the file whose served
            // bytes differ.
            assertArrayEquals(file, Files.readAllBytes(StickerFiles.getPackFile(context, id, file).toPath()),
                    read(asset(id, file)));
        }

        // Feeding RESULT_OK back for the same chooser intent delivers it with request code 200,
        // and idling the main looper lets the success toast be posted.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.add_to_wa_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWhatsAppOnlyAToast() throws Exception {
        // installWhatsApp is not called here, so no WhatsApp package is known and the button must
        // start nothing.
        String id = "nowa_" + System.nanoTime();
        StickerPack pack = new StickerPack(id, "Cats", "Me", "sticker_tray.webp", "1", false);
        store(pack);
        PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                new Intent(context, PackDetailActivity.class).putExtra("StickerPack", pack)).setup().get();
        activity.findViewById(R.id.btn_add).performClick();
        // No activity at all may be started when the package is absent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No whatsapp installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * WhatsApp refuses: its message shows in a dialog; "failed to fetch sticker tray icon" instead
     * repairs the pack (the tray file restored, a new version stored) for the next attempt.
     */
    @Test
    public void refusalsShowTheMessageOrRepairTheTray() throws Exception {
        installWhatsApp();
        String id = "refused_" + System.nanoTime();
        // The pack names a tray file that is never written and carries version "3". A repair is
        // therefore visible as the version becoming "4" and the tray name changing.
        StickerPack pack = new StickerPack(id, "Cats", "Me", "lost_tray.webp", "3", false);
        store(pack, new Sticker(0, id, "s.webp", 0L, false));
        PackDetailActivity activity = Robolectric.buildActivity(PackDetailActivity.class,
                new Intent(context, PackDetailActivity.class).putExtra("StickerPack", pack)).setup().get();

        activity.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A refusal comes back as RESULT_CANCELED with the message in the "validation_error"
        // extra. A message not about the tray icon is shown word for word in the error dialog.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("validation_error", "sticker pack name is too long"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("sticker pack name is too long", ((TextView) dialog.findViewById(R.id.tv_error_msg)).getText().toString());
        dialog.dismiss();

        activity.findViewById(R.id.btn_add).performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("validation_error", "Error: failed to fetch sticker tray icon"));
        StickerPack repaired = null;
        // Up to 100 polls 100 ms apart give the stored version about 10 s to become "4", one above
        // the "3" the pack started with.
        for (int i = 0; i < 100 && repaired == null; i++) {
            StickerPack row = onWorker(() -> StickerDatabase.getInstance(context).stickerPackDao().findPackList(id)).get(0);
            if ("4".equals(row.getImageDataVersion())) {
                repaired = row;
            } else {
                Thread.sleep(100);
            }
        }
        assertNotNull("the pack was not stored again", repaired);
        // The repaired row points at the default tray name, which now exists on disk and is served
        // at the same length.
        assertEquals("sticker_tray.webp", repaired.getTrayImageFile());
        assertTrue(StickerFiles.getPackFile(context, id, "sticker_tray.webp").length() > 0);
        assertEquals(Files.readAllBytes(StickerFiles.getPackFile(context, id, "sticker_tray.webp").toPath()).length,
                read(asset(id, "sticker_tray.webp")).length);
    }

    /** WhatsApp as Robolectric's package manager knows it; its activities are the test's part. */
    public static void installWhatsApp() {
        // Only a PackageInfo carrying the package name is registered, without activities. The
        // chooser is therefore recorded, but nothing answers it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
