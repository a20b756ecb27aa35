/*
 * Single entry point for sticker and pack storage, wrapping the two DAOs taken from
 * StickerDatabase when the class is initialised. Reads return the DAOs' LiveData directly. Every
 * save and delete is handed to the shared executor from AppExecutors, so these methods return
 * before the work runs, and callers see the outcome only through the LiveData. The delete methods
 * also remove files from storage after the database rows go.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db.dao;

import androidx.lifecycle.LiveData;

import com.microsoft.appcenter.crashes.Crashes;
import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;
import com.jaltetix.photo.editor.util.AppExecutors;

import java.io.File;
import java.util.List;

public class StickerRepository {

    /**
     * Created eagerly at class initialisation, so StickerApp.getInstance() must already be usable
     * the first time this class is touched.
     */
    private static final StickerRepository INSTANCE = new StickerRepository();

    private StickerDao stickerDao;

    private StickerPackDao packDao;


    private StickerRepository() {
        stickerDao = StickerDatabase.getInstance(StickerApp.getInstance()).stickerDao();
        packDao = StickerDatabase.getInstance(StickerApp.getInstance()).stickerPackDao();
    }

    public static StickerRepository getInstance() {
        return INSTANCE;
    }

    // Removes the packs from the database and deletes their sticker folders.
    public void deletePacks(StickerPack... packs) {
        // Rows are deleted before any files are touched. If the database delete throws, the task
        // ends there and no folder is removed.
        AppExecutors.getInstance().getExecutor().execute(() -> {
            packDao.delete(packs);
            for (StickerPack model : packs) {
                try {
                    // Each pack's folder is the sticker root directory joined with the pack
                    // identifier.
                    File file = new File(StickerFiles.getStickerRootDir(StickerApp.getInstance()) + File.separator + model.getIdentifier());
                    if (file.exists() && file.isDirectory()) {
                        // Only entries directly inside the folder are deleted, then the folder
                        // itself.
                        String[] children = file.list();
                        if (children != null && children.length > 0) {
                            for (int i = 0; i < children.length; i++) {
                                new File(file, children[i]).delete();
                            }
                        }
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashes.trackError(e);
                }
            }
        });
    }


    // Removes the stickers from the database and deletes their image files.
    public void deleteStickers(Sticker... stickers) {
        AppExecutors.getInstance().getExecutor().execute(() -> {
            stickerDao.deleteStickers(stickers);
            for (Sticker model : stickers) {
                try {
                    // The image file is located from the sticker's pack identifier and image file
                    // name. The exists check skips files that are already gone.
                    File file = StickerFiles.getPackFile(StickerApp.getInstance(), model.getPackIdentifier(), model.getImageFileName());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashes.trackError(e);
                }
            }
        });
    }

    public LiveData<List<StickerPackWithStickers>> getPacksWithStickers() {
        return packDao.getPacksWithStickers();
    }

    public LiveData<List<Sticker>> getStickers(String pack) {
        return stickerDao.getStickersLiveData(pack);
    }

    public LiveData<List<StickerPack>> getPack(String pack) {
        return packDao.observePack(pack);
    }

    // Stores the stickers in the database.
    public void saveStickers(Sticker... stickers) {
        AppExecutors.getInstance().getExecutor().execute(() -> stickerDao.insertStickers(stickers));
    }

    // Stores the pack in the database.
    public void savePack(StickerPack pack) {
        AppExecutors.getInstance().getExecutor().execute(() -> packDao.insert(pack));
    }
}
