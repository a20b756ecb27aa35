/*
 * Lets the user trim a video and turns the chosen range into an animated WebP sticker. onCreate
 * reads the video path, an optional pack and a duration from the intent, sets up the trim view and
 * requests an interstitial ad. The trim view's save callback leads to saveSticker, which either
 * uses the given pack, creates a default pack, or shows the animated-pack picker. The base
 * SaveStickerTask then calls saveStickerImage in the background, which samples frames between the
 * trim positions and shrinks the encoded WebP until it fits. onActivityResult handles the new-pack
 * form (code 100) and an add-pack result (code 200).
 */
package com.jaltetix.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.ad.view.CountdownDialogFragment;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.gif.WebpAnimEncoder;
import com.jaltetix.photo.editor.gif.trim.VideoTrimListener;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.databinding.ActivityTrimVideoBinding;
import com.jaltetix.photo.editor.util.AddStickerPackTask;
import com.jaltetix.photo.editor.util.ToastHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class TrimVideoActivity extends BaseStickerActivity implements VideoTrimListener {
    private ActivityTrimVideoBinding binding;
    private String videoPath;

    /**
     * Runs the Play in-app review flow only if the request succeeds; the launch result is ignored.
     */
    private void requestReview() {
        final ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(TrimVideoActivity.this, task.getResult()).addOnCompleteListener(result -> {
                });
            }
        });
    }

    private void extractFrames(WebpAnimEncoder enc, MediaMetadataRetriever retriever,long interval) {
        // Each frame's display time is the sampling interval clamped to 60..200 ms: an interval of
        // 50 gives 60, 100 gives 100, and 400 gives 200.
        int encodeDuration =  (int) Math.min(Math.max(interval,60),200);
        // Samples every interval from the start to the end position inclusive; e.g. start 0, end
        // 1000 and interval 250 yield five frames.
        for (long i = binding.videoTrimView.getStartPosition(); i <= binding.videoTrimView.getEndPosition(); i += interval) {
            // getFrameAtTime takes microseconds
            long startTime = 1000 * i;
            int option = MediaMetadataRetriever.OPTION_CLOSEST;
            // For wide intervals the nearest sync frame is taken, which is faster to decode than
            // the exact closest frame.
            if (interval > 300) {
                option = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
            }
            Bitmap bitmap = retriever.getFrameAtTime(startTime, option);
            if (bitmap != null) {
                try {
                    // Frames are scaled to 512 by 512; the source bitmap is recycled only after a
                    // scaled copy was made.
                    Bitmap scaled = BitmapUtils.scaleToSquare(bitmap,512);
                    if (scaled != null) {
                        enc.addFrame(scaled, 0, 0, encodeDuration);
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void showAdIfReady() {
        super.showAdIfReady();
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    public void onSaveClicked() {
        saveSticker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                Analytics.trackEvent("AddStickerFailed");
                if (data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        // A tray icon fetch error is retried by re-adding the pack; any other
                        // error is shown to the user. Both kinds are reported to Crashes with the
                        // error text attached.
                        if (validationError.contains("failed to fetch sticker tray icon")) {
                            new AddStickerPackTask().execute(stickerPack);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.add_to_wa_failed_title);
                            builder.setView(R.layout.dialog_add_failed_msg);
                            builder.setPositiveButton("OK", null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // The view is looked up only after show, since the dialog's layout is
                            // inflated then.
                            TextView textView = dialog.findViewById(R.id.tv_error_msg);
                            textView.setText(validationError);
                        }
                        ErrorAttachmentLog logAttachment = ErrorAttachmentLog.attachmentWithText(validationError, "validationError");
                        Crashes.trackError(new IllegalArgumentException("AddStickerFailed"), null, Arrays.asList(logAttachment));
                    }
                }
            } else {
                Analytics.trackEvent("AddStickerOK");
                ToastHelper.showToast(this, "add stickers successfully");
                requestReview();
            }
        } else if (requestCode == 100) {
            // Result of NewPackActivity started by onPackClick: the pack gets a timestamp id and
            // an empty tray image, and because stickerPack is now set, saveSticker goes straight
            // to SaveStickerTask, which copies the tray icon.
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                String publisher = data.getStringExtra("publisher");
                String identifier = "pack_" + System.currentTimeMillis();
                createStickerPack(identifier, name, publisher, "");
                saveSticker();
            }
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // A loaded ad delays leaving: the countdown and ad are shown with TrimVideoAdListener, and
        // the normal back handling is skipped here.
        if (InterstitialAdManager.getInstance().isAdLoaded(adUnitId)) {
            CountdownDialogFragment.show(this, dialog -> {
                InterstitialAdManager.getInstance().showInterstitialAd(adUnitId, this, new TrimVideoAdListener(this));
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setStatusBarColor(Color.BLACK);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_trim_video);
        // May be null, in which case saveSticker picks or creates a pack later.
        stickerPack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
        videoPath = getIntent().getStringExtra("URI");
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        Uri uri;
        // Content URIs are parsed as they are; any other string is treated as a file path.
        if (videoPath.startsWith("content")) {
            uri = Uri.parse(videoPath);
        } else {
            uri = Uri.fromFile(new File(videoPath));
        }

        // Both sources are divided by 1000 and then 1000 is added; e.g. a metadata value of
        // "12000" gives 12, and 1012 is passed to setMaxDuration.
        long duration = getIntent().getLongExtra("Duration", 0);
        if (duration <= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A video whose duration cannot be read closes the screen.
            if (TextUtils.isEmpty(time)) {
                finish();
                return;
            }
            duration = Long.parseLong(time) / 1000;
        } else {
            duration /= 1000;
        }
        duration += 1000;
        binding.videoTrimView.setOnTrimVideoListener(this);
        binding.videoTrimView.initVideo(uri);
        binding.videoTrimView.setMaxDuration(duration);

        // Set before the request so the base class's ad display and listener cleanup use the same
        // id.
        adUnitId = "YOUR_TRIM_VIDEO_AD_UNIT_ID";
        InterstitialAdManager.getInstance().requestInterstitialAd("YOUR_TRIM_VIDEO_AD_UNIT_ID", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the trim view's playback after the base class has removed its ad
        // listener.
        binding.videoTrimView.stopPlayback();
        binding.videoTrimView.release();
    }

    @Override
    public void onBitmapEdited(String effect, Bitmap bitmap) {

    }

    @Override
    public void onTrimFinished(Uri uri) {
        finish();
    }

    @Override
    protected int saveStickerImage(String packIdentifier, String fileName) {
        int result = 0;
        try {
            File file = StickerFiles.getPackFile(StickerApp.getInstance(), packIdentifier, fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Uri uri;
            if (videoPath.startsWith("content")) {
                uri = Uri.parse(videoPath);
            } else {
                uri = Uri.fromFile(new File(videoPath));
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            long diff = (binding.videoTrimView.getEndPosition() - binding.videoTrimView.getStartPosition());
            // The range is split into at most 30 frames before Android Q and 50 from Q on, with a
            // floor of 50 ms; e.g. 3000 ms on Q gives 60 ms, and 1000 ms gives 20, raised to 50.
            int maxSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 30 : 50;
            long interval = diff / maxSize;
            if (interval < 50) {
                interval = 50;
            }
            WebpAnimEncoder enc = new WebpAnimEncoder();
            enc.setLoopCount(0);
            extractFrames(enc, retriever, interval);
            byte[] bs = enc.build();
            // While the encoded sticker exceeds 500000 bytes, three random frames are dropped and
            // it is rebuilt, so the output size decides the final frame count.
            while (bs.length > 500000) {
                enc.removeRandomFrames(3);
                bs = enc.build();
            }
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            fos.write(bs);
            fos.flush();
            fos.close();
            result = 1;
            retriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void saveSticker() {
        Analytics.trackEvent("SaveSticker");
        if (stickerPack != null) {
            new SaveStickerTask(this).execute();
        } else if (stickerPacks == null || stickerPacks.size() == 0) {
            String packIdentifier = "pack_" + System.currentTimeMillis();
            String trayImage = StickerFiles.copyTrayIcon(this, packIdentifier);
            createStickerPack(packIdentifier, "My Sticker Pack", "Northwind Studio", trayImage);
            new SaveStickerTask(this).execute();
        } else {
            showPackPicker(true);
        }
    }
}
