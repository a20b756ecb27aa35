/*
 * Checks StickerRepository's writes and deletes against both the database and the pack folder.
 * Writes are queued on the app's database executor, so each test calls drain before it reads.
 * Reads go straight to the DAOs through onWorker, off the main thread. Identifiers carry
 * System.nanoTime, so rows from other tests cannot match.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.drain;
import static com.jaltetix.photo.editor.img.sticker.maker.StickerContentProviderTest.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The database rules the pack jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StickerRepository repository = StickerRepository.getInstance();

    /** savePack / saveStickers store; deletePacks / deleteStickers remove the rows and the files. */
    @Test
    public void saveStoresAndDeleteRemoves() throws Exception {
        String id = "repo_" + System.nanoTime();
        StickerPack pack = new StickerPack(id, "Pack", "Me", "tray.webp", "1", false);
        repository.savePack(pack);
        repository.saveStickers(new Sticker(0, id, "a.webp", 0L, false), new Sticker(0, id, "b.webp", 0L, false));
        drain();
        List<Sticker> stored = stickers(id);
        assertEquals(1, packs(id).size());
        assertEquals(2, stored.size());

        // The pack folder is taken from a sticker file's parent; the files are created by hand so
        // that their deletion can be seen.
        File folder = StickerFiles.getPackFile(context, id, "a.webp").getParentFile();
        for (String name : new String[]{"tray.webp", "a.webp", "b.webp"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        // Removing one sticker deletes only its row and its file, while b.webp and the tray stay.
        repository.deleteStickers(stored.get(0));
        drain();
        assertEquals(List.of("b.webp"), names(stickers(id)));
        assertFalse(new File(folder, "a.webp").exists());
        assertTrue(new File(folder, "b.webp").exists());

        // Deleting the pack removes the whole folder, including the tray and the remaining
        // sticker.
        repository.deletePacks(pack);
        drain();
        assertEquals(0, packs(id).size());
        assertFalse(folder.exists());
    }

    /**
     * A new sticker (id 0) always gets a new row, a stored one replaces its own row, and storing a
     * pack again replaces the row with the same identifier.
     */
    @Test
    public void newStickersGetNewRowsAndStoredOnesAreReplaced() throws Exception {
        String id = "rows_" + System.nanoTime();
        StickerPack pack = new StickerPack(id, "Pack", "Me", "tray.webp", "1", false);
        repository.savePack(pack);
        repository.saveStickers(new Sticker(0, id, "a.webp", 0L, false));
        // Two separate saves with id 0 must not replace each other.
        repository.saveStickers(new Sticker(0, id, "b.webp", 0L, false));
        drain();
        List<Sticker> stored = stickers(id);
        assertEquals(List.of("a.webp", "b.webp"), names(stored));
        assertNotEquals(stored.get(0).getId(), stored.get(1).getId());

        Sticker first = stored.get(0);
        first.setSize(42L);
        // first now carries its stored id, so this save replaces its own row in place and the
        // order stays a, b.
        repository.saveStickers(first);
        pack.addImageVersion();
        // The same identifier with a raised version leaves one row that holds the new version.
        repository.savePack(pack);
        drain();
        List<Sticker> after = stickers(id);
        assertEquals(List.of("a.webp", "b.webp"), names(after));
        assertEquals(42L, after.get(0).getSize());
        List<StickerPack> packs = packs(id);
        assertEquals(1, packs.size());
        assertEquals(pack.getImageDataVersion(), packs.get(0).getImageDataVersion());
        // Confirms that the version actually changed, so the equality above is not simply between
        // two values of "1".
        assertNotEquals("1", pack.getImageDataVersion());
    }

    private static List<Sticker> stickers(String id) throws Exception {
        return onWorker(() -> StickerDatabase.getInstance(RuntimeEnvironment.getApplication()).stickerDao().getStickers(id));
    }

    private static List<StickerPack> packs(String id) throws Exception {
        return onWorker(() -> StickerDatabase.getInstance(RuntimeEnvironment.getApplication()).stickerPackDao().findPackList(id));
    }

    private static List<String> names(List<Sticker> stickers) {
        // Maps the stickers to file names so that order and membership can be compared as plain
        // lists.
        return stickers.stream().map(Sticker::getImageFileName).collect(java.util.stream.Collectors.toList());
    }
}
