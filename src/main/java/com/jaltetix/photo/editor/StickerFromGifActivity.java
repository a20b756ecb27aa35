/*
 * Turns the GIF named by the "URI" intent extra into a 512×512 animated WebP sticker of at most
 * 500,000 bytes and files it in a sticker pack. onCreate reads the optional pack and the URI,
 * closing the activity at once when the URI is empty, and requests an interstitial ad that
 * onBackPressed shows behind a countdown. When the first pack list arrives from the view model,
 * saveSticker uses the given pack, creates a default one when none exist, or lets the user pick;
 * the conversion itself happens in saveStickerImage. onActivityResult handles the add-pack result
 * (request 200) and a new-pack form (request 100).
 */
package com.jaltetix.photo.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.ad.view.CountdownDialogFragment;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.gif.GifDecoder;
import com.jaltetix.photo.editor.gif.WebpAnimEncoder;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerViewModel;
import com.jaltetix.photo.editor.databinding.ActivityStickerFromGifBinding;
import com.jaltetix.photo.editor.util.AddStickerPackTask;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.util.FileUtils;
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
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class StickerFromGifActivity extends BaseStickerActivity {

    private String uri;

    /**
     * Set on the first pack-list delivery so saveSticker runs once, and not again on each later
     * database change.
     */
    private boolean packsLoaded;

    /**
     * Asks the Play review service for a review flow and launches it only when that request
     * succeeds; the outcome of the launch is ignored.
     */
    private void requestReview() {
        final ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(this, task.getResult()).addOnCompleteListener(task1 -> {
                });
            }
        });
    }

    // Picks sampleSize sorted indices out of 0..total-1 by reservoir sampling
    private int[] sampleIndices(int total, int sampleSize) {
        int[] indices = new int[sampleSize];
        for (int i = 0; i < sampleSize; i++) {
            indices[i] = i;
        }
        Random rand = new Random();
        // Each later index i takes a random slot with chance sampleSize/(i+1), so every index ends
        // up equally likely to be kept. With total 80 and sampleSize 50, index 79 enters with
        // chance 50/80. Callers here only pass total > sampleSize, so every entry is a valid
        // index.
        for (int i = sampleSize; i < total; i++) {
            int t = rand.nextInt(i + 1);
            if (t < sampleSize) {
                indices[t] = i;
            }
        }
        // Sorting puts the kept frames back in playback order.
        Arrays.sort(indices);
        return indices;
    }

    @Override
    protected void showAdIfReady() {
        super.showAdIfReady();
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
                // Only a cancel that carries a validation_error extra is handled further; a bare
                // cancel is just counted by the event above.
                if (data != null) {
                    String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        // A tray icon fetch failure is retried by rerunning AddStickerPackTask on
                        // the current pack; any other error is shown to the user in a dialog.
                        if (validationError.contains("failed to fetch sticker tray icon")) {
                            new AddStickerPackTask().execute(stickerPack);
                        } else {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            builder.setTitle(R.string.add_to_wa_failed_title);
                            builder.setView(R.layout.dialog_add_failed_msg);
                            builder.setPositiveButton("OK", null);
                            androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();
                            TextView tvMessage = dialog.findViewById(R.id.tv_error_msg);
                            tvMessage.setText(validationError);
                        }

                        // Both branches then report the error text to Crashes as an attachment on
                        // a synthetic IllegalArgumentException.
                        List<ErrorAttachmentLog> listAttachments = new ArrayList<>();
                        ErrorAttachmentLog errorLog = ErrorAttachmentLog.attachmentWithText(validationError, "validationError");
                        listAttachments.add(errorLog);
                        Crashes.trackError(new IllegalArgumentException("AddStickerFailed"), null, listAttachments);
                    }
                }
            } else {
                // Any result other than a cancel counts as success and is followed by an in-app
                // review request.
                Analytics.trackEvent("AddStickerOK");
                ToastHelper.showToast(this, "add stickers successfully");

                requestReview();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String publisher = data.getStringExtra("publisher");

                // The new pack gets a time-based id, the name and publisher from the form, and,
                // unlike the default pack in saveSticker, no copied tray icon.
                String identifier = "pack_" + System.currentTimeMillis();
                String trayImageFile = "";
                createStickerPack(identifier, name, publisher, trayImageFile);
                saveSticker();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.getInstance().isAdLoaded(adUnitId)) {
            CountdownDialogFragment.show(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    InterstitialAdManager.getInstance().showInterstitialAd(adUnitId, StickerFromGifActivity.this, new StickerFromGifAdListener(StickerFromGifActivity.this));
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActivityStickerFromGifBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_sticker_from_gif);
        // May be null; saveSticker then creates a default pack or shows the picker.
        stickerPack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
        uri = getIntent().getStringExtra("URI");
        // A missing or empty URI closes the activity before any ad is requested.
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }

        adUnitId = "YOUR_AD_UNIT_ID";
        InterstitialAdManager.getInstance().requestInterstitialAd(adUnitId, null);

    }

    @Override
    protected int saveStickerImage(String identifier, String fileName) {
        try {
            File stickerFile = StickerFiles.getPackFile(StickerApp.getInstance(), identifier, fileName);
            if (stickerFile.exists()) {
                stickerFile.delete();
            }
            stickerFile.createNewFile();

            // The source is first copied to a fixed tmp.gif in the cache dir, which each call
            // overwrites. A URI starting with "content" is parsed as is; anything else is treated
            // as a file path.
            String tmpFile = this.getCacheDir().getAbsolutePath() + File.separator + "tmp.gif";
            Uri fileUri = null;
            if (uri.startsWith("content")) {
                fileUri = Uri.parse(uri);
            } else {
                fileUri = Uri.fromFile(new File(uri));
            }
            FileUtils.copyUriToFile(this, fileUri, tmpFile);
            GifDecoder decoder = new GifDecoder(new File(tmpFile));

            List<Bitmap> frames = new ArrayList<>();
            try {
                decoder.readHeader();
                while (decoder.hasFrame() && decoder.getCurrentFrameIndex() <= decoder.getLoopCount()) {
                    // Each step allocates a full-size ARGB_8888 bitmap, fills it from the decoded
                    // int pixels, keeps a 512-pixel square copy and recycles the original. Frames
                    // that are skipped are recycled without being used.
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

            // At most 30 frames are kept below API 29 and 50 from API 29 on. One delay from the
            // decoder, capped at 200, is used for every frame.
            int maxFrame = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 30 : 50;
            int delay = Math.min(decoder.getDelay(), 200);
            WebpAnimEncoder enc = new WebpAnimEncoder();

            if (frames.size() > maxFrame) {
                //sample
                int[] indices = sampleIndices(frames.size(), maxFrame);
                // If sampling left out frame 0 it is prepended, so the sticker can hold maxFrame +
                // 1 frames. For example, 80 decoded frames with 50 sampled and 0 missing give 51.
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
            // The canvas matches the 512 square the frames were scaled to.
            enc.setCanvasSize(512, 512);
            byte[] encoded = enc.build();
            // Drop trailing frames until the sticker fits the size limit
            while (encoded.length > 500000) {
                // Large overshoots shed frames faster. At 1,600,000 bytes the quotient 1,600,000 /
                // 500,000 = 3 is above 2, so 10 frames go; at 900,000 it is 1, so 5 go. The same
                // encoder is rebuilt each time.
                int dropCount = (encoded.length / 500000) > 2 ? 10 : 5;
                enc.removeLastFrames(dropCount);
                encoded = enc.build();
            }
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
                StickerFromGifActivity.this.stickerPacks = stickerPacks;
                // Each change replaces stickerPacks, but only the first delivery starts
                // saveSticker.
                if (!packsLoaded) {
                    packsLoaded = true;
                    saveSticker();
                }
            }
        });
    }

    @Override
    protected void saveSticker() {
        // A pack passed in the intent is used directly. With no packs at all, a default one is
        // created with a copied tray icon; otherwise the user chooses through the picker.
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
