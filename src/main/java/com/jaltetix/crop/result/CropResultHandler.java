package com.jaltetix.crop.result;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands crop results from the worker thread to the listener on the main thread.
 */
public class CropResultHandler {

    public interface Listener {
        void onImageCropped(Bitmap bitmap);

        void onRelease();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public CropResultHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * onImageCropped (skipped for a null bitmap), then onRelease.
     */
    public void deliver(final Bitmap bitmap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    listener.onImageCropped(bitmap);
                }
                listener.onRelease();
            }
        });
    }

    /**
     * After a failure: only onRelease.
     */
    public void release() {
        deliver(null);
    }
}
