package com.jaltetix.photo.editor.util;

import android.text.TextUtils;

import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;

import java.io.File;

/**
 * Repairs a pack after WhatsApp failed to fetch its tray icon: the tray file is restored if
 * missing, the image version is bumped and the row is written synchronously, so the next
 * "Add to WhatsApp" finds both.
 */
public class AddStickerPackTask extends ParallelAsyncTask<StickerPack, Void, Void> {

    public AddStickerPackTask() {
    }

    @Override
    protected Void doInBackground(StickerPack... params) {
        StickerPack pack = params[0];
        if (pack == null) {
            return null;
        }
        StickerApp app = StickerApp.getInstance();
        String identifier = pack.getIdentifier();
        String trayName = pack.getTrayImageFile();
        // A pack without a tray file name counts as missing its tray file.
        boolean trayExists = false;
        if (!TextUtils.isEmpty(trayName)) {
            File trayFile = pack.getPackType() == 1
                    ? StickerFiles.getOnlineStickerFile(app, identifier, trayName)
                    : StickerFiles.getPackFile(app, identifier, trayName);
            trayExists = trayFile.exists();
        }
        if (!trayExists) {
            pack.setTrayImageFile(StickerFiles.copyTrayIcon(app, identifier));
        }
        pack.addImageVersion();
        StickerDatabase.getInstance(app).stickerPackDao().insert(pack);
        return null;
    }
}
