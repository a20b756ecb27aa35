/*
 * Runs one crop on the worker thread: cuts the frame region from the source bitmap, passes it
 * through the shape's mask, and hands the result to the main-thread handler.
 */
package com.jaltetix.crop.task;

import android.graphics.Bitmap;

import com.jaltetix.crop.config.SaveConfig;
import com.jaltetix.crop.mask.Mask;
import com.jaltetix.crop.result.CropResultHandler;
import com.jaltetix.crop.source.CropSource;

/**
 * The crop work, run off the main thread: cut the region, apply the mask, hand the result over.
 */
public class CropTask implements Runnable {

    private final CropSource source;
    private final Mask mask;
    private final SaveConfig saveConfig;
    private final CropResultHandler handler;

    public CropTask(CropSource source, Mask mask, SaveConfig saveConfig, CropResultHandler handler) {
        this.source = source;
        this.mask = mask;
        this.saveConfig = saveConfig;
        this.handler = handler;
    }

    /**
     * The cropped and masked bitmap.
     */
    public Bitmap crop() {
        Bitmap cropped = source.applyCropTo(source.getBitmap());
        return mask.applyTo(cropped, source);
    }

    @Override
    public void run() {
        // Runtime failures and out-of-memory both end in release(), so a failed crop still ends
        // with onRelease.
        try {
            Bitmap result = crop();
            // With returnBitmap off the crop still runs, but only onRelease reaches the listener.
            handler.deliver(saveConfig.shouldReturnBitmap() ? result : null);
        } catch (RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            handler.release();
        }
    }
}
