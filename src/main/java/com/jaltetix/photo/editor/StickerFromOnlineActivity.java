/*
 * Downloads a GIF from the address in the "URI" intent extra to a fixed file in the app's files
 * directory while showing a progress dialog. On success it runs saveSticker, which turns the file
 * into a 512×512 animated WebP sticker of at most 500,000 bytes inside a sticker pack. The
 * download callbacks are posted through a Handler, so the dialog updates and saveSticker run on
 * the thread that built the activity. saveStickerImage decodes the downloaded file and samples it
 * down to 30 frames; while the result is too large, it resamples fewer frames at lower quality.
 * onActivityResult handles the add-pack result (request 200) and a new-pack form (request 100).
 */
package com.jaltetix.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.dialog.DownloadPackDialog;
import com.jaltetix.photo.editor.gif.GifDecoder;
import com.jaltetix.photo.editor.gif.WebpAnimEncoder;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerViewModel;
import com.jaltetix.photo.editor.img.sticker.online.StickerPackDownloader;
import com.jaltetix.photo.editor.databinding.ActivityStickerFromGifBinding;
import com.jaltetix.photo.editor.util.AddStickerPackTask;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.util.ToastHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class StickerFromOnlineActivity extends BaseStickerActivity {

    private String uri;
    /**
     * Created with the looper of the thread that constructs the activity; every download callback
     * posts its work here.
     */
    private Handler handler = new Handler();
    /**
     * Written by the download in onCreate and read back by saveStickerImage; each run overwrites
     * the same file.
     */
    private String localGifPath;
    private DownloadPackDialog downloadDialog;

    private boolean packsLoaded;

    // Picks sampleSize sorted indices out of 0..total-1 by reservoir sampling
    private int[] sampleIndices(int total, int sampleSize) {
        int[] indices = new int[sampleSize];
        for (int i = 0; i < sampleSize; i++) {
            indices[i] = i;
        }
        Random rand = new Random();
        // Each later index i replaces a random slot with chance sampleSize/(i+1). With total 40
        // and sampleSize 30, index 39 enters with chance 30/40, the same chance every index has of
        // being kept.
        for (int i = sampleSize; i < total; i++) {
            int t = rand.nextInt(i + 1);
            if (t < sampleSize) {
                indices[t] = i;
            }
        }
        // Sorting returns the kept indices in playback order.
        Arrays.sort(indices);
        return indices;
    }
    @Override
    public void onBitmapEdited(String effect, Bitmap bitmap) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                Analytics.trackEvent("AddStickerFailed");
                if (data != null) {
                    String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        // Permission Denial gets a dialog with a fixed message, and a tray icon
                        // fetch failure reruns AddStickerPackTask. Other errors show nothing to
                        // the user, but every error is reported to Crashes with its text attached.
                        if (validationError.contains("Permission Denial")) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            builder.setTitle(R.string.add_to_wa_failed_title);
                            builder.setMessage(R.string.add_to_wa_failed_msg);
                            builder.setPositiveButton("OK", null);
                            androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (validationError.contains("failed to fetch sticker tray icon")) {
                            new AddStickerPackTask().execute(stickerPack);
                        }

                        List<ErrorAttachmentLog> listAttachments = new ArrayList<>();
                        ErrorAttachmentLog errorLog = ErrorAttachmentLog.attachmentWithText(validationError, "validationError");
                        listAttachments.add(errorLog);
                        Crashes.trackError(new IllegalArgumentException("AddStickerFailed"), null, listAttachments);
                    }
                }
            } else {
                // Any result other than a cancel counts as success; no review request follows
                // here.
                Analytics.trackEvent("AddStickerOK");
                ToastHelper.showToast(this, "add stickers successfully");
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String publisher = data.getStringExtra("publisher");

                // The new pack from the form gets a time-based id, the entered name and publisher,
                // and no copied tray icon.
                String identifier = "pack_" + System.currentTimeMillis();
                String trayImageFile = "";
                createStickerPack(identifier, name, publisher, trayImageFile);
                saveSticker();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStickerFromGifBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_sticker_from_gif);
        stickerPack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
        uri = getIntent().getStringExtra("URI");

        localGifPath = StickerApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "giphy.gif";

        downloadDialog = new DownloadPackDialog(this);
        // The dialog is shown before the download begins and is dismissed on either outcome.
        downloadDialog.show();
        downloadDialog.setDescription("Download the gif file...");
        StickerPackDownloader.download(uri, localGifPath, new StickerPackDownloader.DownloadListener() {
            @Override
            public void onProgress(int percentage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is only touched on the handler's thread, using the percentage
                        // captured from the callback.
                        downloadDialog.setProgress(percentage);
                    }
                });
            }

            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.dismiss();
                        // If no pack was passed in and the pack list has not arrived yet,
                        // stickerPacks is still null here, so saveSticker creates a new default
                        // pack.
                        saveSticker();
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.dismiss();
                        // On failure the activity stays open with nothing saved.
                        ToastHelper.showToast(StickerFromOnlineActivity.this, "Download failed, please try again");
                    }
                });
            }
        });
    }

    @Override
    protected int saveStickerImage(String identifier, String fileName) {
        // Returns 1 after writing the sticker and 0 on any IOException. An existing file at the
        // pack path is replaced by an empty one first.
        try {
            File stickerFile = StickerFiles.getPackFile(StickerApp.getInstance(), identifier, fileName);
            if (stickerFile.exists()) {
                stickerFile.delete();
            }
            stickerFile.createNewFile();
            // Reads the file downloaded in onCreate, so it only has content after onSuccess.
            GifDecoder decoder = new GifDecoder(new File(localGifPath));

            List<Bitmap> frames = new ArrayList<>();
            try {
                decoder.readHeader();
                while (decoder.hasFrame() && decoder.getCurrentFrameIndex() <= decoder.getLoopCount()) {
                    // Each frame is decoded into a full-size ARGB_8888 bitmap and scaled to a 512
                    // square copy, and then the original is recycled.
                    Bitmap frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
                    int[] data = decoder.nextFrame();

                    // The decoder starts the GIF over after its last frame: a frame of a later
                    // pass is not part of the sticker.
                    if (data == null || decoder.getCurrentFrameIndex() > 0) {
                        frame.recycle();
                        continue;
                    }

                    frame.copyPixelsFromBuffer(IntBuffer.wrap(data));
                    frames.add(BitmapUtils.scaleToSquare(frame, 512));
                    frame.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                decoder.close();
            }

            // The cap is 30 frames on every API level, and the decoder's delay is used uncapped
            // for each frame.
            int maxFrame = 30;
            int delay = decoder.getDelay();
            WebpAnimEncoder enc = new WebpAnimEncoder();

            if (frames.size() > maxFrame) {
                int[] indices = sampleIndices(frames.size(), maxFrame);

                // Frame 0 is prepended when sampling missed it, so a try can hold maxFrame + 1
                // frames.
                if (indices[0] != 0) {
                    enc.addFrame(frames.get(0), 0, 0, delay);
                }
                for (int index : indices) {
                    enc.addFrame(frames.get(index), 0, 0, delay);
                }
            } else {
                for (Bitmap bitmap : frames) {
                    enc.addFrame(bitmap, 0, 0, delay);
                }
            }

            enc.setLoopCount(decoder.getLoopCount());
            enc.setQuality(80);
            enc.setCanvasSize(512, 512);
            // The first try uses quality 80; the retries below drop to 75.
            byte[] encoded = enc.build();
            // Re-encode with five frames fewer each time until the sticker fits the size limit
            while (encoded.length > 500000) {
                // Building a fresh encoder discards the frames added for the previous try.
                enc = new WebpAnimEncoder();
                // Each retry resamples the full decoded list into a fresh encoder with 5 frames
                // fewer than the last try kept, but at least one (30, 25, 20, …; 12, 7, 2, 1 for a
                // 12-frame GIF). The frames kept differ between runs.
                maxFrame = Math.max(1, Math.min(maxFrame, frames.size()) - 5);
                int[] indices = sampleIndices(frames.size(), maxFrame);

                // As in the first try, frame 0 is added first when the sample skipped it.
                if (indices[0] != 0) {
                    enc.addFrame(frames.get(0), 0, 0, delay);
                }
                for (int index : indices) {
                    enc.addFrame(frames.get(index), 0, 0, delay);
                }

                enc.setLoopCount(decoder.getLoopCount());
                enc.setQuality(75);
                enc.setCanvasSize(512, 512);
                encoded = enc.build();
            }
            // Only the final encoding, the one under the limit, is written; try-with-resources
            // closes the stream even if the write fails.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(stickerFile))) {
                out.write(encoded);
                out.flush();
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void initViewModel() {
        fragmentManager = getSupportFragmentManager();
        ViewModelProvider model = new ViewModelProvider(this);
        viewModel = model.get(StickerViewModel.class);
        viewModel.getDatabase().getPacksWithStickers().observe(this, new Observer<List<StickerPackWithStickers>>() {
            @Override
            public void onChanged(List<StickerPackWithStickers> stickerPacks) {
                // Only the list is stored here; saveSticker is started by the download, not by the
                // first pack list.
                StickerFromOnlineActivity.this.stickerPacks = stickerPacks;
                if (!packsLoaded) {
                    packsLoaded = true;
                }
            }
        });
    }

    @Override
    protected void saveSticker() {
        // Uses a passed-in pack directly and creates a default pack with a copied tray icon when
        // there are none. Otherwise it shows the pack picker.
        if (stickerPack != null) {
            new SaveStickerTask(this).execute();
        } else if (stickerPacks == null || stickerPacks.size() == 0) {
            String identifier = "pack_" + System.currentTimeMillis();
            String trayImageFile = StickerFiles.copyTrayIcon(this, identifier);
            createStickerPack(identifier, "My Sticker Pack", "Northwind Studio", trayImageFile);
            new SaveStickerTask(this).execute();
        } else {
            showPackPicker(true);
        }
    }
}
