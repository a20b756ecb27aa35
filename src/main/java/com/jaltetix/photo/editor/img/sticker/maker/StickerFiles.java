/*
 * Resolves where sticker files live on disk and creates their parent folders on demand, so callers
 * get a File they can write or open directly. Locally made packs go under a root chosen by
 * getStickerRootDir, and online packs go under the app's private onlineStickers folder.
 * getExternalPackFile gives the shared-storage path whatever the Android version. copyTrayIcon
 * seeds a pack's folder with the bundled tray image.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.jaltetix.photo.editor.collage.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StickerFiles {
    // 存储贴纸的文件夹
    private static final String stickerDirName = "alphaCamera" + File.separator + ".stickers";

    /**
     * 拷贝托盘图标
     * @param context 上下文
     * @param packId pack id
     * @return tray icon file name
     */
    public static String copyTrayIcon(Context context, String packId) {
        // Any existing tray file is deleted and recreated, so the copy always starts from an empty
        // file. I/O errors are only printed, and the fixed name is returned even if the copy
        // failed.
        File stickerPackTrayIcon = StickerFiles.getPackFile(context, packId, "sticker_tray.webp");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if(stickerPackTrayIcon.exists()){
                stickerPackTrayIcon.delete();
            }
            stickerPackTrayIcon.createNewFile();
            in = context.getResources().openRawResource(R.raw.sticker_tray);
            out = new FileOutputStream(stickerPackTrayIcon);
            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = in.read(buffer)) > 0) {
                out.write(buffer, 0, len1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(null != in){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != out){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "sticker_tray.webp";
    }

    /**
     * 获取贴纸根目录
     *
     * @param context 上下文
     * @return 根目录
     */
    public static String getStickerRootDir(@NonNull Context context) {
        String stickerRootDir = null;
        // Below Android 10, with external storage mounted, the root is the external storage folder
        // plus stickerDirName. On Android 10 or later, or when storage is not mounted, it falls
        // back to the app's private files folder. The same pack id can therefore map to different
        // folders on different devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            stickerRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + stickerDirName;
        }
        if (stickerRootDir == null) {
            stickerRootDir = context.getFilesDir() + File.separator + stickerDirName;
        }
        return stickerRootDir;
    }

    /**
     * 获取 sticker pack file
     *
     * @param context 上下文
     * @param packId  packId
     * @param fileName file name
     * @return file
     */
    public static File getPackFile(@NonNull Context context, @NonNull String packId, @NonNull String fileName) {
        String stickerPackRootDir = getStickerRootDir(context);
        File stickerPackFile = new File(stickerPackRootDir + File.separator + packId, fileName);
        // Creating the parent folders is a side effect of asking for the path; the file itself is
        // not created.
        if (!stickerPackFile.getParentFile().exists()) {
            stickerPackFile.getParentFile().mkdirs();
        }
        return stickerPackFile;
    }

    public static File getExternalPackFile(@NonNull Context context, @NonNull String packId, @NonNull String fileName) {
        // Always uses shared external storage, the same location getStickerRootDir picks below
        // Android 10 when storage is mounted. The provider reads from it as a fallback on Android
        // 10 and later.
        String fileRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + stickerDirName;
        File stickerPackFile = new File(fileRootDir + File.separator + packId, fileName);
        if (!stickerPackFile.getParentFile().exists()) {
            stickerPackFile.getParentFile().mkdirs();
        }
        return stickerPackFile;
    }

    public static File getOnlineStickerFile(@NonNull Context context, @NonNull String packId, @NonNull String fileName) {
        String onlineStickerDir = context.getFilesDir().getAbsolutePath() + File.separator + "onlineStickers";
        File onlineStickerFile = new File(onlineStickerDir + File.separator + packId, fileName);
        if(!onlineStickerFile.getParentFile().exists()){
            onlineStickerFile.getParentFile().mkdirs();
        }
        return onlineStickerFile;
    }
}
