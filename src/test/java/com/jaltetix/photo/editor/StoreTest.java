/*
 * Checks the store tab of MainActivity by opening the activity and switching its ViewPager to page
 * 1. It then polls until StoreFragment's RecyclerView adapter holds the expected number of rows,
 * and lays the list out at a fixed size so each row's views can be read. The three cases are a
 * running ContentServer with three packs, a stopped server that falls back to the two bundled
 * packs, and an installed com.whatsapp package whose whitelist ContentProvider marks one pack as
 * already added. Each test pauses Choreographer frames and grants storage permission first.
 */
package com.jaltetix.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.ui.OnlinePackDetailActivity;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerPack;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * J9 Store tab: the pack list from the content server, or from the bundled assets/config.json
 * when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void pauseFrames() {
        // With frames paused, frame callbacks only run as the main looper's clock is moved
        // forward, in 16 ms steps, which openStore does with idleFor.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Granted at an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void storeListsThePacksOfTheServer() throws Exception {
        ContentServer.start();
        RecyclerView list = openStore(3);

        View cats = row(list, 0);
        assertEquals("Cats", text(cats, R.id.tv_name));
        assertEquals("Content Server", text(cats, R.id.tv_author));
        // The expected text keeps the two spaces exactly as the row shows them.
        assertEquals("3  stickers", text(cats, R.id.tv_size));
        assertEquals(View.VISIBLE, cats.findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.GONE, cats.findViewById(R.id.iv_vip).getVisibility());
        // Without WhatsApp no pack counts as added.
        assertEquals(View.VISIBLE, cats.findViewById(R.id.tv_add).getVisibility());
        // INVISIBLE rather than GONE, so the badge still takes up its space in the row.
        assertEquals(View.INVISIBLE, cats.findViewById(R.id.iv_added).getVisibility());
        View gold = row(list, 2);
        assertEquals("Gold", text(gold, R.id.tv_name));
        assertEquals(View.VISIBLE, gold.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.VISIBLE, gold.findViewById(R.id.iv_crown).getVisibility());
        assertEquals(View.INVISIBLE, gold.findViewById(R.id.iv_new).getVisibility());

        // The click can start other activities before the detail screen, so started intents are
        // popped until one targets OnlinePackDetailActivity or none are left, which is a null that
        // fails the assertNotNull.
        gold.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (detail != null && !OnlinePackDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(detail);
        // The pack travels as a Parcelable under the simple class name of OnlineStickerPack.
        OnlineStickerPack pack = detail.getParcelableExtra(OnlineStickerPack.class.getSimpleName());
        assertEquals("gold", pack.getIdentifier());
        assertTrue(pack.isVip());
    }

    @Test
    public void storeFallsBackToTheBundledListWhenTheServerIsDown() throws Exception {
        // With the server stopped, the fetch fails and the store shows the bundled list instead.
        ContentServer.stop();
        try {
            RecyclerView list = openStore(2);
            assertEquals("Cute Animals", text(row(list, 0), R.id.tv_name));
            assertEquals("Party Time", text(row(list, 1), R.id.tv_name));
            assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_vip).getVisibility());
        } finally {
            // Restarted in finally, so later tests in the same JVM still find the server running.
            ContentServer.start();
        }
    }

    /** A pack that WhatsApp's whitelist provider reports as present shows as added. */
    @Test
    public void packsAlreadyInWhatsAppShowAsAdded() throws Exception {
        ContentServer.start();
        // The provider is declared on a package named com.whatsapp and installed through the
        // shadow package manager, so the app finds the package and its provider.
        ProviderInfo whitelist = new ProviderInfo();
        whitelist.authority = WHITELIST;
        whitelist.packageName = "com.whatsapp";
        whitelist.name = WhitelistProvider.class.getName();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.providers = new ProviderInfo[]{whitelist};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        // Creates the WhitelistProvider instance and registers it under the authority, so resolver
        // queries to that authority reach query() below.
        Robolectric.setupContentProvider(WhitelistProvider.class, WHITELIST);

        RecyclerView list = openStore(3);
        View cats = row(list, 0);
        assertEquals(View.VISIBLE, cats.findViewById(R.id.iv_added).getVisibility());
        assertEquals(View.INVISIBLE, cats.findViewById(R.id.tv_add).getVisibility());
        View party = row(list, 1);
        assertEquals(View.INVISIBLE, party.findViewById(R.id.iv_added).getVisibility());
        assertEquals(View.VISIBLE, party.findViewById(R.id.tv_add).getVisibility());
    }

    /**
     * The authority that the installed package declares and that the resolver queries go to.
     */
    private static final String WHITELIST = "com.whatsapp.provider.sticker_whitelist_check";

    /** WhatsApp's whitelist check: only the pack "cats" of this app is in WhatsApp. */
    public static class WhitelistProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the pack "cats" of this app's own provider authority counts as added; any other
            // identifier, authority or path segment returns 0. For example,
            // ".../is_whitelisted?authority=<this app>&identifier=party" yields 0.
            boolean added = "is_whitelisted".equals(uri.getLastPathSegment())
                    && "com.jaltetix.photo.editor.collage.maker.stickercontentprovider".equals(uri.getQueryParameter("authority"))
                    && "cats".equals(uri.getQueryParameter("identifier"));
            // The answer is a single-row cursor with one "result" column holding 1 or 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The whitelist check only uses query(), so the other operations return empty answers.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the home screen on the store tab and waits (up to 10 s) for the given number of rows. */
    private static RecyclerView openStore(int rows) throws InterruptedException {
        // Page 1 of the ViewPager is the store tab; false switches to it without a scroll
        // animation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        RecyclerView list = null;
        // At most 200 rounds, each of a 50 ms looper advance and a 50 ms sleep: about 10 s of wall
        // time. The sleep gives loading done off the main thread time to post its result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The fragment's view can appear late, so the fragments are scanned again in every
            // round.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StoreFragment && fragment.getView() != null) {
                    list = fragment.getView().findViewById(R.id.recyclerview);
                }
            }
            // The loop stops early on the expected count; otherwise it runs out and the
            // assertEquals below reports the actual count.
            if (list != null && list.getAdapter().getItemCount() == rows) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(list);
        assertEquals(rows, list.getAdapter().getItemCount());
        // The list is measured and laid out at a fixed 1080 by 4000 size, so findViewByPosition
        // has bound row views to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for a position with no laid-out view; the assertion
        // turns that into a clear failure.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        return row;
    }

    private static String text(View row, int id) {
        // Reads the text of a TextView in a row by its id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
