package com.jaltetix.photo.editor.img.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * LRU of bitmaps sized in bytes. Evicted bitmaps are not recycled: EditHistory hands the same
 * bitmaps to the UI.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
