/*
 * Downloads a sticker pack archive into the app's files folder, unpacks it there and records the
 * pack with its stickers in the repository. download forwards progress and completion to the
 * callback and then calls unzip, which reports onUnzipped and deletes the archive. createPack
 * stores the rows and reports onPackCreated, and isDownloaded checks for the unpacked tray image.
 * The callback must be set before any of these run, since each reports through it directly.
 */
package com.jaltetix.photo.editor.img.sticker.online;

import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class OnlineStickerManager {
    private OnlineStickerCallback callback;

    /**
     * dest is the folder to extract into and dfile is the archive path. Entries are listed through
     * the stream, and their bytes are read through the ZipFile. Any exception, including a
     * rejected entry, is printed and ends extraction, so onUnzipped is not called and the archive
     * is kept.
     */
    public void unzip(String dest, String dfile) {
        try {
            File df = new File(dfile);

            ZipFile zipFile = new ZipFile(df);
            ZipInputStream zin = new ZipInputStream(new FileInputStream(df));

            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                String zname = ze.getName();
                File unzipFile = new File(dest + File.separator + zname);
                // Rejects any entry whose resolved path leaves dest, such as a name with ../
                // segments.
                if (!isInside(new File(dest), unzipFile)) {
                    throw new IOException("Zip entry outside target directory: " + zname);
                }

                if (ze.isDirectory()) {
                    unzipFile = new File(dest + File.separator + zname);
                    unzipFile.mkdirs();

                } else {
                    if (unzipFile.getParentFile() != null) {
                        if (!unzipFile.getParentFile().exists()) {
                            unzipFile.getParentFile().mkdirs();
                        }
                    }

                    byte[] buffer = new byte[1024];
                    int length = 0;
                    OutputStream output = new FileOutputStream(unzipFile);
                    InputStream zis = zipFile.getInputStream(ze);
                    while ((length = zis.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    output.close();
                    zis.close();
                }
            }
            zin.close();
            zipFile.close();
            // The archive is deleted only after the callback has returned.
            callback.onUnzipped();
            df.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The added separator
     * stops a sibling such as dest2 from matching a base of dest.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    public void download(String identifier) {
        String fileName = identifier + ".zip";
        String dir = StickerApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "onlineStickers";
        String path = dir + File.separator + fileName;
        String url = "http://www.stickerpacks.example/alphaCamera/onlinePacks/" + identifier + "/" + fileName;
        StickerPackDownloader.download(url, path, new StickerPackDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                callback.onDownloadFinished();
                // Extraction goes into the onlineStickers folder itself, so isDownloaded finds the
                // tray image only if the archive holds it inside a folder named after the
                // identifier.
                unzip(dir, path);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void createPack(String identifier, String name, boolean animated, int totalStickers) {
        // The tray file name follows the same identifier_tray.webp pattern that isDownloaded looks
        // for.
        StickerPack pack = new StickerPack(identifier, name, "StickerMaker", identifier + "_tray.webp", "", "", "", "", "1", false, animated, 1);
        StickerRepository.getInstance().savePack(pack);
        Sticker[] stickers = new Sticker[totalStickers];
        for (int i = 0; i < totalStickers; i++) {
            // Sticker files are numbered from zero; for example, totalStickers 3 gives
            // identifier_s_0.webp through identifier_s_2.webp.
            stickers[i] = new Sticker(0, identifier, identifier + "_s_" + i + ".webp", 0L, false);
        }
        StickerRepository.getInstance().saveStickers(stickers);
        callback.onPackCreated();
    }

    public boolean isDownloaded(String identifier) {
        String dir = StickerApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "onlineStickers";
        File trayFile = new File(dir + File.separator + identifier + File.separator + identifier + "_tray.webp");
        if (trayFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public void setCallback(OnlineStickerCallback callback) {
        this.callback = callback;
    }

    public interface OnlineStickerCallback {
        void onProgress(int progress);

        void onDownloadFinished();

        void onPackCreated();

        void onUnzipped();
    }
}
