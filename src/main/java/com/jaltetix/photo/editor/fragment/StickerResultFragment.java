/*
 * Shows the finished sticker and offers to close the editor, add the sticker pack to a messaging
 * app, or send a plain-text share message to one of four apps. initViews loads the sticker image
 * from its pack file and requests a native ad under one ad unit key. onDestroyView removes the
 * listener under that same key. Each share button first checks that the target package is
 * installed and shows a formatted toast if it is not. saveImage does nothing on this screen.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.ad.NativeAdListener;
import com.jaltetix.photo.editor.ad.view.NativeAdLayout;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.WhatsAppStickerSender;
import com.jaltetix.photo.editor.util.PackageUtils;

import java.util.Arrays;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StickerResultFragment extends BaseCropFragment implements View.OnClickListener {
    private ImageView stickerView;

    public static StickerResultFragment newInstance() {
        return new StickerResultFragment();
    }

    /**
     * Sends an ACTION_SEND text intent restricted to one package. Any exception from
     * startActivity, such as no matching activity, is caught and printed, so a failed share does
     * not crash the screen.
     */
    private void shareToPackage(Context context, String targetPackage) {
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Make stickers for WhatsApp, check our my app at: https://play.google.com/store/apps/details?id=com.example.stickerapp");
            intent.setType("text/plain");
            intent.setPackage(targetPackage);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same ad unit string as the request in initViews; the listener given there holds
        // adLayout from this view.
        AdNativeManager.getInstance().removeListener("ca-app-pub-0000000000000000/0000000004");
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.dv_fb_messenger).setOnClickListener(this);
        view.findViewById(R.id.dv_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.dv_twitter).setOnClickListener(this);
        view.findViewById(R.id.dv_line).setOnClickListener(this);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        stickerView = view.findViewById(R.id.iv_sticker);
        // With no sticker, the image is left empty and a non-fatal error is reported, with the
        // activity's class name attached.
        if (editorActivity.sticker != null) {
            // The file is found by the sticker's pack identifier and image file name. The memory
            // cache is skipped and all disk caching is enabled.
            Glide.with(this)
                    .load(StickerFiles.getPackFile(editorActivity, editorActivity.sticker.getPackIdentifier(), editorActivity.sticker.getImageFileName()))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(stickerView);
        } else {
            ErrorAttachmentLog stickerLog = ErrorAttachmentLog.attachmentWithText(editorActivity.getClass().getName(), "null_log");
            Crashes.trackError(new IllegalArgumentException("StickerResultFragmentNull"), null, Arrays.asList(stickerLog));
        }
        NativeAdLayout adLayout = view.findViewById(R.id.adview);
        // On failure the ad layout becomes INVISIBLE, so it still takes up its space in the
        // layout.
        AdNativeManager.getInstance().requestNativeAd("ca-app-pub-0000000000000000/0000000004", new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                adLayout.bindNativeAd(nativeAd);
            }

            @Override
            public void onNativeAdFailed() {
                adLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void saveImage() {

    }

    @Override
    public void onClick(View v) {
        Context context = editorActivity;
        // A format string that takes the app's display name as its argument in each not-installed
        // toast.
        String shareFailTip = context.getString(R.string.share_toast);
        switch (v.getId()) {
            case R.id.iv_close:
                editorActivity.finish();
                break;
            case R.id.btn_add:
                // Adds the whole pack held by the activity, not just this sticker, and logs the
                // event right after the call.
                WhatsAppStickerSender.addStickerPack(editorActivity, editorActivity.stickerPack.getIdentifier(), editorActivity.stickerPack.getName());
                Analytics.trackEvent("AddWaSticker");
                break;
            case R.id.dv_whatsapp:
                if (PackageUtils.isPackageInstalled("com.whatsapp", context)) {
                    shareToPackage(context, "com.whatsapp");
                } else {
                    Toast.makeText(context, String.format(shareFailTip, "WhatsApp"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dv_fb_messenger:
                if (PackageUtils.isPackageInstalled("com.facebook.orca", context)) {
                    shareToPackage(context, "com.facebook.orca");
                } else {
                    Toast.makeText(context, String.format(shareFailTip, "Messenger"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dv_twitter:
                if (PackageUtils.isPackageInstalled("com.twitter.android", context)) {
                    shareToPackage(context, "com.twitter.android");
                } else {
                    Toast.makeText(context, String.format(shareFailTip, "Twitter"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dv_line:
                if (PackageUtils.isPackageInstalled("jp.naver.line.android", context)) {
                    shareToPackage(context, "jp.naver.line.android");
                } else {
                    Toast.makeText(context, String.format(shareFailTip, "Line"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sticker_share;
    }
}
