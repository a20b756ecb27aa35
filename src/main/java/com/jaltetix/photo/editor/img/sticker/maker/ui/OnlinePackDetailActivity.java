package com.jaltetix.photo.editor.img.sticker.maker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.ActivityPackDetailBinding;
import com.jaltetix.photo.editor.dialog.DownloadPackDialog;
import com.jaltetix.photo.editor.img.sticker.billing.BillingActivity;
import com.jaltetix.photo.editor.img.sticker.maker.WhatsAppStickerSender;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerManager;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerPack;
import com.jaltetix.photo.editor.util.AppExecutors;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * A store pack: its previews and, on "add", the paywall for a VIP pack, else download, storing
 * the pack and adding it to WhatsApp. The manager reports on OkHttp and worker threads, so every
 * callback is posted to the main thread.
 */
public class OnlinePackDetailActivity extends AppCompatActivity implements OnlineStickerManager.OnlineStickerCallback {

    private ActivityPackDetailBinding binding;
    private OnlineStickerPack onlinePack;
    private OnlineStickerManager stickerManager;
    private DownloadPackDialog downloadDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The stored row, known once the add has looked it up; AddStickerPackTask repairs it.
    private StickerPack stickerPack;
    // createPack adds the sticker rows again on every call, so it runs once.
    private boolean packCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onlinePack = getIntent().getParcelableExtra(OnlineStickerPack.class.getSimpleName());
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pack_detail);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        String identifier = onlinePack.getIdentifier();
        binding.nameTextView.setText(onlinePack.getName());
        binding.creatorTextView.setText(onlinePack.getPublisher());
        binding.stickerPackAnimationIndicator.setVisibility(onlinePack.isAnimated() ? View.VISIBLE : View.GONE);
        binding.ivVip.setVisibility(onlinePack.isVip() ? View.VISIBLE : View.GONE);
        // The store serves thumbnails only; the first stands for the tray.
        Glide.with(this)
                .load(OnlinePreviewAdapter.getPreviewUrl(identifier, 0))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(binding.ivTray);
        binding.recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        binding.recyclerview.setAdapter(new OnlinePreviewAdapter(this, identifier, onlinePack.getSize()));

        stickerManager = new OnlineStickerManager();
        stickerManager.setCallback(this);
        binding.btnAdd.setOnClickListener(v -> addPack());
        PackDetailActivity.requestBanner(binding.adBannerView);
    }

    private void addPack() {
        // The only place the store's VIP flag is enforced: the same check as the paid shapes.
        if (onlinePack.isVip() && !"yearly_19.99".equals(MMKV.defaultMMKV().decodeString("billing"))) {
            BillingActivity.start(this, "store");
            return;
        }
        if (stickerManager.isDownloaded(onlinePack.getIdentifier())) {
            addWhenStored();
            return;
        }
        downloadDialog = new DownloadPackDialog(this);
        // The dialog binds its views on show, so the description is set afterwards.
        downloadDialog.show();
        downloadDialog.setDescription("Downloading stickers...");
        downloadDialog.setProgress(0);
        stickerManager.download(onlinePack.getIdentifier());
    }

    /**
     * Looks the row up on the database executor, behind any pending writes (its order is FIFO),
     * then on the main thread adds the pack to WhatsApp, or stores it first when there is no row.
     */
    private void addWhenStored() {
        String identifier = onlinePack.getIdentifier();
        AppExecutors.getInstance().getExecutor().execute(() -> {
            List<StickerPack> rows = StickerDatabase.getInstance(StickerApp.getInstance()).stickerPackDao().findPackList(identifier);
            handler.post(() -> {
                if (rows.size() > 0) {
                    stickerPack = rows.get(0);
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    WhatsAppStickerSender.addStickerPack(this, identifier, onlinePack.getName());
                } else if (!packCreated) {
                    packCreated = true;
                    stickerManager.createPack(identifier, onlinePack.getName(), onlinePack.isAnimated(), onlinePack.getSize());
                }
            });
        });
    }

    @Override
    public void onProgress(int progress) {
        handler.post(() -> downloadDialog.setProgress(progress));
    }

    @Override
    public void onDownloadFinished() {
        handler.post(() -> downloadDialog.setDescription("Unzipping..."));
    }

    @Override
    public void onUnzipped() {
        // A row left from an earlier download is reused rather than stored again.
        handler.post(this::addWhenStored);
    }

    @Override
    public void onPackCreated() {
        // Arrives before the two writes have run; addWhenStored queues behind them.
        handler.post(this::addWhenStored);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            PackDetailActivity.onAddPackResult(this, stickerPack, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNativeManager.getInstance().removeListener(PackDetailActivity.BANNER_AD_ID);
    }
}
