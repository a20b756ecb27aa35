/*
 * Keeps one process-wide LRU map from file path to decoded Bitmap, where the path is both the key
 * and the file to decode from on a miss. getInstance builds it lazily and release empties and
 * drops it, so the next getInstance call builds a fresh one.
 */
package com.jaltetix.photo.editor.img.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.collection.LruCache;

public class BitmapCache {
    private static BitmapCache instance;

    public static void release(){
        if (instance!=null) {
            instance.evictAll();
            instance = null;
        }
    }

    private BitmapCache(Context context){
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int limit = am.getMemoryClass();
        // The budget is a quarter of the device memory class in bytes, e.g. a 256 MB class gives
        // 256 * 1024 * 1024 / 4 = 67,108,864.
        cache = new BitmapLruCache((limit * 1024 * 1024) / 4);
    }

    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    private LruCache<String, Bitmap> cache;

    public synchronized void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }

    public void evictAll(){
        try {
            cache.evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Bitmap getBitmap(String path){
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            bitmap = cache.get(path);

            // An evicted or recycled entry is decoded again from the file at path and cached; an
            // empty or null path returns null.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeFile(path, null);

                if (bitmap != null) {
                    put(path, bitmap);
                }
            }
        }
        return bitmap;
    }

    public synchronized void remove(String key){
        cache.remove(key);
    }
}
