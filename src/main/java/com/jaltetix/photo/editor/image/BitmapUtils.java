/*
 * Loads bitmaps from assets, fits them into squares, and writes square WebP files into a sticker
 * pack's folder. saveCompressedWebp scales its input with scaleToSquare to 512 pixels per side,
 * and saveThumbnail scales to 96. Each uses the native WebpEncoder on API 24 and 25 and
 * Bitmap.compress on other versions. saveCompressedWebp also uses WebpEncoder at quality 10. Both
 * report success as 1 and failure as 0 instead of throwing. saveCompressedWebp calls itself with
 * lower quality while the written file is still 100 KB or larger.
 */
package com.jaltetix.photo.editor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;

import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Returns null when the asset cannot be opened; a stream that opens but holds undecodable data
     * also yields null from decodeStream.
     */
    public static Bitmap loadAssetBitmap(Context context, String imagePath){
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null){
            return null;
        }
        return BitmapFactory.decodeStream(inputStream);
    }

    public static Bitmap scaleToSquare(Bitmap bitmap, int dst) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Scaling by the longer side keeps the aspect ratio and fits the image inside dst;
        // 1024x512 with dst 512 gives scale 0.5 and a 512x256 result.
        float scale = dst / (float)(w > h ? w : h);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int)(w * scale), (int)(h * scale), true);
        // The int casts truncate, so a side can also end up one pixel short: 1000x333 to 512 gives
        // 512x170, then y = 171.
        if(resized.getWidth() != dst || dst != resized.getHeight()) {
            int x = 0;
            int y = 0;
            if(resized.getWidth() != dst) {
                // Centers the shorter side; for 512x256 in 512, y = (512 - 256) / 2 = 128, and the
                // uncovered bands keep the new bitmap's initial pixels.
                x = (dst - resized.getWidth()) / 2;
            }

            if(resized.getHeight() != dst) {
                y = (dst - resized.getHeight()) / 2;
            }

            Bitmap updated = Bitmap.createBitmap(dst, dst, resized.getConfig());
            Canvas canvas = new Canvas(updated);
            canvas.drawBitmap(resized, x, y, null);
            canvas.save();
            canvas.restore();
            return updated;
        } else {
            return resized;
        }
    }

    // Retries with lower quality while the file is 100 KB or larger
    public static int saveCompressedWebp(Bitmap bitmap, String packId, String fileName,int webpQuality) {
        // Negative quality is raised to 10, which the recursion below produces once quality drops
        // under 30.
        if(webpQuality < 0) {
            webpQuality = 10;
        }
        int ret = 0;
        try {

            // Recursive calls pass this already square 512x512 bitmap, so scaling again keeps the
            // same size.
            Bitmap squareBitmap = scaleToSquare(bitmap, 512);
            File webpFile = StickerFiles.getPackFile(StickerApp.getInstance(), packId, fileName);
            if (webpFile.exists()) {
                webpFile.delete();
            }
            webpFile.createNewFile();
            BufferedOutputStream webpOutputStream = null;
            try {
                webpOutputStream = new BufferedOutputStream(new FileOutputStream(webpFile));
                // API 24 and 25 always use the native WebP encoder
                if (Build.VERSION.SDK_INT ==  Build.VERSION_CODES.N || Build.VERSION.SDK_INT ==  Build.VERSION_CODES.N_MR1) {
                    webpOutputStream.write(WebpEncoder.encode(squareBitmap, webpQuality));
                }
                else{
                    // Quality 10, reached only through the clamp above or a caller, is encoded by
                    // WebpEncoder on every API level.
                    if (webpQuality==10){
                        webpOutputStream.write(WebpEncoder.encode(squareBitmap, webpQuality));
                    }else{
                        squareBitmap.compress(Bitmap.CompressFormat.WEBP, webpQuality, webpOutputStream);
                    }
                }
                // ret becomes 1 once the encoder writes without an IOException; a failed write
                // leaves 0.
                ret = 1;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (webpOutputStream != null){
                    try {
                        webpOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Trace from 80: 80, 50, 20, then -10 clamped to 10; at 10, a file still 100 KB or
            // larger returns 0.
            if (webpQuality < 20){
                if (webpFile.length() >=100*1024){
                    return 0;
                }else{
                    return ret;
                }
            }
            if (webpFile.length() >=100*1024){
                // Each round lowers quality by 30 and rewrites the same file, which is deleted and
                // recreated first.
                return saveCompressedWebp(squareBitmap, packId, fileName, webpQuality-30);
            }else{
                return ret;
            }
        } catch (Exception e) {
           e.printStackTrace();
           return ret;
        }
    }

    /**
     * Writes a 96x96 WebP at fixed quality 70 with no size limit; FileOutputStream replaces any
     * earlier contents, and 1 means the write finished.
     */
    public static int saveThumbnail(Bitmap bitmap, String packId, String fileName) {
        // Generate thumbnail
        int flag = 0;
        BufferedOutputStream webpOutputStream = null;
        try {
            Bitmap squareBitmap = scaleToSquare(bitmap, 96);
            File thumbnailFile = StickerFiles.getPackFile(StickerApp.getInstance(), packId, fileName);
            try {
                if(!thumbnailFile.exists()){
                    thumbnailFile.createNewFile();
                }
                webpOutputStream = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
                if (Build.VERSION.SDK_INT ==  Build.VERSION_CODES.N || Build.VERSION.SDK_INT ==  Build.VERSION_CODES.N_MR1) {
                    webpOutputStream.write(WebpEncoder.encode(squareBitmap, 70));
                }
                else{
                    squareBitmap.compress(Bitmap.CompressFormat.WEBP, 70, webpOutputStream);
                }
                flag = 1;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                    if (webpOutputStream != null){
                        try {
                            webpOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
