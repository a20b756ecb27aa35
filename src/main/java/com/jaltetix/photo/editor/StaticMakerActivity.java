/*
 * Edits one image into a sticker. The image named by the URI extra is decoded off the main thread,
 * shown in the touch image view and stored as the first EditHistory entry. Tool fragments opened
 * from the menu get the current bitmap, and onBitmapEdited takes each new bitmap, replaces the
 * shared one and pushes an entry that undo and redo step through. Saving goes through saveSticker,
 * which writes a tray icon, saves into the current pack, creates a default pack or opens the pack
 * picker. The banner is hidden while a fragment is open and shown again, with a fresh native ad
 * request, when one is removed.
 */
package com.jaltetix.photo.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.ad.NativeAdListenerAdapter;
import com.jaltetix.photo.editor.ad.view.CountdownDialogFragment;
import com.jaltetix.photo.editor.ad.view.NativeBannerLayout;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.BaseCropFragment;
import com.jaltetix.photo.editor.fragment.DrawFragment;
import com.jaltetix.photo.editor.fragment.FilterFragment;
import com.jaltetix.photo.editor.fragment.FocusFragment;
import com.jaltetix.photo.editor.fragment.ImageAdjustFragment;
import com.jaltetix.photo.editor.fragment.ImageCropEntryFragment;
import com.jaltetix.photo.editor.fragment.ImageStickerFragment;
import com.jaltetix.photo.editor.fragment.MosaicFragment;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.fragment.TextEditFragment;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.img.cache.EditHistory;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;
import com.jaltetix.photo.editor.img.view.CropImageView;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;
import com.jaltetix.photo.editor.img.view.ImpactTextView;
import com.jaltetix.photo.editor.util.AddStickerPackTask;
import com.jaltetix.photo.editor.util.BitmapDecoder;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;
import com.jaltetix.photo.editor.util.ToastHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class StaticMakerActivity extends BaseStickerActivity
        implements View.OnClickListener, EditHistory.HistoryListener {

    private ImageViewTouch imageView;
    private EditHistory editHistory;
    /**
     * When true, saving writes the bitmap as the pack's tray image and then finishes, instead of
     * saving a sticker; it also skips the ad requests in initFromIntent. It survives recreation
     * through the createTrayIconOnSave key.
     */
    private boolean createTrayIcon;
    private NativeBannerLayout adBannerView;
    /**
     * Set by the first accepted edit and not cleared in this class; while set, both back paths ask
     * to save before leaving.
     */
    private boolean imageChanged;
    private View subMenuView;
    private ImpactTextView advanceTextView;
    /**
     * Updated only when a show or hide animation ends or is cancelled, so during an animation it
     * still holds the previous state.
     */
    private boolean subMenuVisible;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView redoButton;
    private ImageView undoButton;
    /**
     * Current working image, shared with fragments and the save code; it is replaced by decoding,
     * edits, undo and redo.
     */
    public Bitmap bitmap;

    private void requestInAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // The review flow is launched only when task.isSuccessful() returns true, and it is given
                // task.getResult() from the request.
                manager.launchReviewFlow(this, task.getResult()).addOnCompleteListener(task1 -> {
                    // The result of the review flow is ignored.
                });
            }
        });
    }

    private void hideSubMenu() {
        // Show and hide use the view's single ViewPropertyAnimator, so setListener replaces
        // whichever listener the other method set.
        ViewPropertyAnimator animator = subMenuView.animate();
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                subMenuView.setVisibility(View.INVISIBLE);
                subMenuVisible = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                subMenuView.setVisibility(View.INVISIBLE);
                subMenuVisible = false;
            }
        });
        // Starts from the fully shown position, then slides down by the menu's height while fading
        // out over 120 ms.
        subMenuView.setTranslationY(0f);
        subMenuView.setAlpha(1.0f);
        animator.alpha(0.0f).translationY(subMenuView.getHeight())
                .setDuration(120).start();
    }

    private void initFromIntent(Bundle savedInstance) {
        adUnitId = "YOUR_EDITOR_INTERSTITIAL_AD_UNIT_ID";

        // Intent extras are read first; the saved copies below fill in only what the intent lacks,
        // and the saved tray flag can only turn createTrayIcon on, never off.
        stickerPack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
        sticker = getIntent().getParcelableExtra(Sticker.class.getSimpleName());
        createTrayIcon = getIntent().getBooleanExtra("createTrayIcon", false);

        if (savedInstance != null) {
            Sticker temp = savedInstance.getParcelable(Sticker.class.getSimpleName());
            if (temp != null && sticker == null) {
                sticker = temp;
            }

            StickerPack pack = savedInstance.getParcelable(StickerPack.class.getSimpleName());
            if (pack != null && stickerPack == null) {
                stickerPack = pack;
            }

            if (savedInstance.getBoolean("createTrayIconOnSave", false)) {
                createTrayIcon = true;
            }
        }

        // Created before the URI check so that onDestroy's editHistory.clear() has an object even
        // when the activity finishes just below.
        editHistory = new EditHistory(this, this);
        String uri = getIntent().getStringExtra("URI");
        // With no image to edit the activity finishes, yet onCreate still goes on to add the crop
        // fragment after this returns.
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }

        // Decoding runs in the background; its onPostExecute fills bitmap, the history and the
        // current fragment later.
        DecodeBitmapTask task = new DecodeBitmapTask(this);
        task.execute(uri);

        // Ads are requested only in the normal sticker flow, not when editing a tray icon.
        if (!createTrayIcon) {
            InterstitialAdManager.getInstance().requestInterstitialAd(adUnitId, null);
            AdNativeManager.getInstance().requestNativeAd("ca-app-pub-0000000000000000/0000000001", new NativeAdListenerAdapter() {

            });
        }
    }

    private void initViews() {
        redoButton = findViewById(R.id.iv_redo);
        undoButton = findViewById(R.id.iv_undo);

        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        // Both start disabled until onHistoryChanged reports that history allows them.
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);

        advanceTextView = findViewById(R.id.advanceView);
        subMenuView = findViewById(R.id.ll_sub_menu);
        findViewById(R.id.ll_filter).setOnClickListener(this);
        findViewById(R.id.ll_mosaic).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        findViewById(R.id.ll_sticker).setOnClickListener(this);
        findViewById(R.id.ll_adjust).setOnClickListener(this);
        findViewById(R.id.ll_focus).setOnClickListener(this);
        findViewById(R.id.ll_crop).setOnClickListener(this);
        findViewById(R.id.ll_draw).setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        advanceTextView.setOnClickListener(this);

        imageView = findViewById(R.id.focusView);
        imageView.setDisplayType(CropImageView.DisplayType.FIT_IF_BIGGER);
        loadingIndicator = findViewById(R.id.avLoading);
        adBannerView = findViewById(R.id.adBannerView);
    }

    /**
     * With a loaded interstitial, a countdown dialog runs first and its callback shows the ad with
     * StaticMakerAdListener; with none, the activity just finishes.
     */
    private void showExitAd() {
        if (InterstitialAdManager.getInstance().isAdLoaded(adUnitId)) {
            CountdownDialogFragment.show(this, (dialog) -> {
                InterstitialAdManager.getInstance().showInterstitialAd(adUnitId, this, new StaticMakerAdListener(this));
            });
        } else {
            finish();
        }
    }

    private void showSubMenu() {
        subMenuView.setVisibility(View.VISIBLE);
        // Puts the menu one height below its slot and fully transparent, then animates it up and
        // in over 150 ms.
        subMenuView.setTranslationY(subMenuView.getHeight());
        subMenuView.setAlpha(0.0f);
        ViewPropertyAnimator animator = subMenuView.animate();
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                subMenuVisible = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                subMenuVisible = true;
            }
        });
        animator.alpha(1.0f).translationY(0).setDuration(150).start();
    }

    @Override
    protected void showAdIfReady() {
        super.showAdIfReady();
    }



    @Override
    public void onHistoryChanged(boolean canUndo, boolean canRedo) {
        // Each button's enabled flag and icon follow the flags passed in, so a disabled button
        // also shows its disabled drawable.
        redoButton.setEnabled(canRedo);
        redoButton.setImageResource(canRedo ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);
        undoButton.setEnabled(canUndo);
        undoButton.setImageResource(canUndo ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the add-sticker-pack request
        if (requestCode == 200) {
            // A cancelled result carrying validation_error is either retried or shown, and is
            // reported either way; without that extra, only the AddStickerFailed event is tracked.
            if (resultCode == RESULT_CANCELED) {
                Analytics.trackEvent("AddStickerFailed");

                if (data != null) {
                    String errorMessage = data.getStringExtra("validation_error");
                    if (errorMessage != null) {
                        // A tray icon fetch failure runs AddStickerPackTask again with the current
                        // pack instead of showing an error.
                        if (errorMessage.contains("failed to fetch sticker tray icon")) {
                            AddStickerPackTask task = new AddStickerPackTask();
                            task.execute(stickerPack);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.add_to_wa_failed_title);
                            builder.setView(R.layout.dialog_add_failed_msg);
                            builder.setPositiveButton("OK", null);
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // The dialog's custom layout exists only once show() has run, so the
                            // message view is looked up after it.
                            TextView textMsg = dialog.findViewById(R.id.tv_error_msg);
                            textMsg.setText(errorMessage);
                        }
                        // Each validation error, retried or shown, is reported with its message
                        // attached as text.
                        ErrorAttachmentLog errorLog = ErrorAttachmentLog.attachmentWithText(errorMessage, "validationError");
                        Crashes.trackError(new IllegalArgumentException("AddStickerFailed"), null, Arrays.asList(errorLog));
                    }
                }
            } else {
                Analytics.trackEvent("AddStickerOK");
                ToastHelper.showToast(this, this.getString(R.string.add_to_wa_ok));
                requestInAppReview();
            }
        } else if(requestCode == 100) {
            // Result of the new pack form
            if (resultCode == Activity.RESULT_OK) {
                // The form's name and publisher build a new pack whose ID is pack_ plus the
                // current milliseconds, and saveSticker then runs with stickerPack already set, so
                // it saves straight into that pack.
                String name = data.getStringExtra("name");
                String publisher = data.getStringExtra("publisher");
                String packID = "pack_"+System.currentTimeMillis();
                createStickerPack(packID, name, publisher, "");
                saveSticker();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a fragment is open, back only acts on it: StickerResultFragment goes through the
        // base handling, the crop entry fragment ignores back, and any other fragment is removed.
        if (currentFragment != null) {
            if (currentFragment instanceof StickerResultFragment) {
                super.onBackPressed();
            } else if (!(currentFragment instanceof ImageCropEntryFragment)) {
                removeFragment(currentFragment);
            }
            return;
        }

        // With no fragment open, an edited image asks whether to save, and an unchanged one goes
        // straight to the exit ad.
        if (imageChanged) {
            showSaveConfirmDialog();
        } else {
            showExitAd();
        }
    }

    @Override
    public void onClick(View view) {
        // Every tool entry goes through replaceFragment, which gives the fragment the current
        // bitmap first.
        switch (view.getId()) {
            case R.id.ll_filter:
                replaceFragment(FilterFragment.newInstance());
                break;
            case R.id.ll_mosaic:
                replaceFragment(MosaicFragment.newInstance());
                break;
            case R.id.ll_text:
                replaceFragment(TextEditFragment.newInstance());
                break;
            case R.id.ll_sticker:
                replaceFragment(ImageStickerFragment.newInstance());
                break;
            case R.id.ll_adjust:
                replaceFragment(ImageAdjustFragment.newInstance());
                break;
            case R.id.ll_focus:
                replaceFragment(FocusFragment.newInstance());
                break;
            case R.id.ll_draw:
                replaceFragment(DrawFragment.newInstance());
                break;
            case R.id.ll_crop:
                replaceFragment(ImageCropEntryFragment.newInstance(false));
                break;
            case R.id.iv_undo:
                // Undo and redo swap the working bitmap for the history entry and display it.
                bitmap = editHistory.undo();
                imageView.setImageBitmap(bitmap);
                break;
            case R.id.iv_redo:
                bitmap = editHistory.redo();
                imageView.setImageBitmap(bitmap);
                break;
            case R.id.iv_back:
                if (imageChanged) {
                    showSaveConfirmDialog();
                } else {
                    showExitAd();
                }
                break;
            case R.id.iv_save:
                saveSticker();
                break;
            case R.id.advanceView:
                // The toggle reads subMenuVisible, so a tap during a running animation acts on the
                // state from before it.
                if (subMenuVisible) {
                    hideSubMenu();
                    advanceTextView.setTextViewDrawableColor(R.color.black);
                    advanceTextView.setTextColor(getResources().getColor(R.color.sub_text));
                } else {
                    advanceTextView.setTextViewDrawableColor(R.color.colorAccent);
                    advanceTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                    showSubMenu();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        initViews();
        // Views must exist first because the decode task started in initFromIntent later writes to
        // imageView and loadingIndicator.
        initFromIntent(savedInstanceState);

        // Start with the crop entry fragment
        BaseCropFragment fragment = ImageCropEntryFragment.newInstance(true);
        // currentFragment is set before the commit so that a decode finishing later still hands
        // its bitmap to this fragment.
        currentFragment = fragment;

        // Add fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        ft.replace(R.id.fl_container, fragment);
        // commitAllowingStateLoss lets the commit go through even if the state has already been
        // saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the edit history and drops the native and interstitial listeners this screen
        // registered.
        editHistory.clear();
        AdNativeManager.getInstance().removeListener("ca-app-pub-0000000000000000/0000000001");
        InterstitialAdManager.getInstance().removeListener(adUnitId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so a saved sticker or pack here overrides what initFromIntent
        // chose from the intent.
        super.onRestoreInstanceState(savedInstanceState);

        Sticker temp = savedInstanceState.getParcelable(Sticker.class.getSimpleName());
        if (temp != null) {
            sticker = temp;
        }

        StickerPack pack = savedInstanceState.getParcelable(StickerPack.class.getSimpleName());
        if (pack != null) {
            stickerPack = pack;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read in initFromIntent and onRestoreInstanceState; values that are null
        // are left out.
        if (sticker != null) {
            outState.putParcelable(Sticker.class.getSimpleName(), sticker);
        }

        if (stickerPack != null) {
            outState.putParcelable(StickerPack.class.getSimpleName(), stickerPack);
        }

        outState.putBoolean("createTrayIconOnSave", createTrayIcon);
    }

    @Override
    public void addFragment(BaseCropFragment fragment) {
        // The fragment gets the bitmap before it is added, and the banner stays hidden while the
        // fragment is open.
        fragment.setBitmap(bitmap);
        super.addFragment(fragment);
        adBannerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void createStickerPack(String packID, String name, String publisher, String trayIcon) {
        // New packs are built with "1" and false for the last two arguments and stored through the
        // view model's database.
        stickerPack = new StickerPack(packID, name, publisher, trayIcon, "1", false);
        viewModel.getDatabase().savePack(stickerPack);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        super.removeFragment(fragment);
        // currentFragment is cleared only when the removed fragment is the tracked one.
        if (currentFragment == fragment) {
            currentFragment = null;
        }

        String nativeAdUnitId = "ca-app-pub-0000000000000000/0000000001";
        // Each removal requests a native ad. The banner is shown at once; on load the ad is bound
        // but made visible only if no fragment has opened meanwhile, and on failure the banner is
        // set to GONE.
        AdNativeManager.getInstance().requestNativeAd(nativeAdUnitId, new NativeAdListenerAdapter() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (currentFragment == null) {
                    adBannerView.setVisibility(View.VISIBLE);
                }
                adBannerView.bindNativeAd(nativeAd);
            }

            @Override
            public void onNativeAdFailed() {
                adBannerView.setVisibility(View.GONE);
            }
        });
        adBannerView.setVisibility(View.VISIBLE);
    }


    @Override
    protected int saveStickerImage(String packID, String fileName) {
        // Writes the working bitmap as WebP at quality 80 and returns the helper's int result.
        return BitmapUtils.saveCompressedWebp(bitmap, packID, fileName, 80);
    }

    @Override
    protected String saveTrayImage(String packId) {
        // The name carries the current milliseconds, so each save writes a new tray file.
        String trayImage = "pack__tray_" + System.currentTimeMillis() + ".webp";
        BitmapUtils.saveThumbnail(bitmap, packId, trayImage);
        return trayImage;
    }

    @Override
    protected void replaceFragment(BaseCropFragment fragment) {
        // Step back through the history until a usable bitmap is found
        while (bitmap == null || bitmap.isRecycled()) {
            // The loop stops when nothing is left to undo; for example, a recycled current bitmap
            // with one earlier good entry takes one undo and then leaves the loop with that entry.
            if (!editHistory.canUndo()) {
                break;
            }
            bitmap = editHistory.undo();
            imageView.setImageBitmap(bitmap);
        }

        // If no usable bitmap remains, the editor closes instead of opening a tool without an
        // image.
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }

        fragment.setBitmap(bitmap);
        super.replaceFragment(fragment);
        adBannerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void saveSticker() {
        Analytics.trackEvent("SaveSticker");

        // With a pack already chosen, tray mode stores the bitmap as that pack's tray icon;
        // otherwise it is saved as a sticker into the pack.
        if (stickerPack != null) {
            if (createTrayIcon) {
                SaveTrayIconTask task = new SaveTrayIconTask(this);
                task.execute(bitmap);

            } else {
                SaveStickerTask task = new SaveStickerTask(this);
                task.execute();
            }
        } else if(stickerPacks == null || stickerPacks.size() == 0) {
            String packId = "pack_"+System.currentTimeMillis();
            createStickerPack(packId, "My Sticker Pack", "Example Studio", StickerFiles.copyTrayIcon(this, packId));

            SaveStickerTask task = new SaveStickerTask(this);
            task.execute();
        } else {
            showPackPicker(false);
        }
    }

    @Override
    public void onBitmapEdited(String effect, Bitmap bitmap) {
        // A null or recycled result is ignored and changes nothing, not even imageChanged.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        imageChanged = true;
        this.bitmap = bitmap;

        imageView.setImageBitmap(bitmap);
        // Each accepted edit is pushed under a path built from the effect name and becomes the
        // newest undo point.
        editHistory.push(editHistory.buildFilePath(effect), bitmap);
    }

    /**
     * Writes the tray icon on a background thread; it holds the activity only through a
     * WeakReference, so the task does not keep a closed activity alive.
     */
    static class SaveTrayIconTask extends ParallelAsyncTask<Bitmap, Void, Integer> {

        private WeakReference<StaticMakerActivity> activityRef;

        public SaveTrayIconTask(StaticMakerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            StaticMakerActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadingIndicator.smoothToShow();
            }
        }

        @Override
        protected Integer doInBackground(Bitmap... params) {
            StaticMakerActivity activity = activityRef.get();
            // A missing activity or pack returns 1, so no failure dialog follows; onPostExecute
            // then returns early if the activity is gone.
            if (activity == null || activity.stickerPack == null) {
                return 1;
            }

            String packID = activity.stickerPack.getIdentifier();
            String trayImage = "pack__tray_" + System.currentTimeMillis() + ".webp";

            int result = BitmapUtils.saveThumbnail(params[0], packID, trayImage);
            // A saveThumbnail result below 1 counts as failure and leaves the pack unchanged.
            if (result < 1) {
                return 0;
            }

            // Only after the file is written does the pack point to it, bump its image version and
            // get saved.
            activity.stickerPack.setTrayImageFile(trayImage);
            activity.stickerPack.addImageVersion();
            StickerRepository.getInstance().savePack(activity.stickerPack);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            StaticMakerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Success closes the editor; failure keeps it open and shows an error dialog.
            if (result > 0) {
                activity.finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.save_failed_title);
                builder.setMessage(R.string.save_failed_msg);
                builder.setPositiveButton("OK", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
    }

    /**
     * Decodes the image named by the URI string off the main thread, with the same WeakReference
     * rule as SaveTrayIconTask.
     */
    static class DecodeBitmapTask extends ParallelAsyncTask<String, Void, Bitmap> {

        private WeakReference<StaticMakerActivity> activityRef;

        public DecodeBitmapTask(StaticMakerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            StaticMakerActivity activity = activityRef.get();
            if (activity != null) {
                String uriString = params[0];

                int maxTextureSize = BitmapDecoder.getMaxTextureSize(activity);
                Uri uri;
                // Strings starting with content are parsed as content URIs; anything else is taken
                // as a file path, so /sdcard/a.jpg becomes a file URI.
                if (uriString.startsWith("content")) {
                    uri = Uri.parse(uriString);
                } else {
                    uri = Uri.fromFile(new File(uriString));
                }

                // Width and height are both bounded by the device's maximum texture size, which
                // keeps the decoded image within that limit.
                bitmap = BitmapDecoder.decodeSampledBitmap(
                        activity,
                        uri,
                        maxTextureSize,
                        maxTextureSize);

                // If the first decode returns null, it is retried once after System.gc().
                if (bitmap == null) {
                    System.gc();
                    bitmap = BitmapDecoder.decodeSampledBitmap(
                            activity,
                            uri,
                            maxTextureSize,
                            maxTextureSize);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            StaticMakerActivity activity = activityRef.get();
            if (!(activity == null || activity.isFinishing())) {
                // A failed decode closes the editor because there is nothing to edit.
                if (bitmap == null) {
                    activity.finish();
                    return;
                }

                activity.bitmap = bitmap;
                activity.imageView.setImageBitmap(activity.bitmap);
                // The decoded image becomes the first history entry, under the name original.
                activity.editHistory.push(activity.editHistory.buildFilePath("original"), bitmap);
                activity.loadingIndicator.smoothToHide();

                BaseCropFragment currentFragment = activity.currentFragment;
                // The crop fragment added in onCreate may already be showing, so it also gets the
                // bitmap here.
                if (currentFragment != null) {
                    currentFragment.setBitmap(bitmap);
                }
            }
        }
    }
}
