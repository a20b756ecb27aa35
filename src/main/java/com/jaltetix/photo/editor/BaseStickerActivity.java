/*
 * Shared base for sticker-editing screens: it observes the database's list of packs with their
 * stickers, lets the user pick a pack that still has room, saves the edited sticker on a
 * background task, then shows an interstitial ad and the result fragment. Subclasses supply
 * saveSticker and saveStickerImage, and SaveStickerTask calls saveStickerImage off the main thread
 * before writing pack and sticker records through StickerRepository. The stickerPack and sticker
 * fields are state shared between the activity and the task, and they decide whether a save
 * creates a new sticker or overwrites one. initViewModel, run from onCreate, must come before any
 * fragment helper because it sets fragmentManager.
 */
package com.jaltetix.photo.editor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaltetix.photo.editor.ad.InterstitialAdListenerAdapter;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.ad.view.CountdownDialogFragment;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.fragment.BaseCropFragment;
import com.jaltetix.photo.editor.fragment.StickerResultFragment;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerRepository;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerViewModel;
import com.jaltetix.photo.editor.img.sticker.maker.ui.NewPackActivity;
import com.jaltetix.photo.editor.img.sticker.maker.ui.SelectPackAdapter;
import com.jaltetix.photo.editor.img.view.StickerRecyclerView;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseStickerActivity extends AppCompatActivity implements SelectPackAdapter.OnPackClickListener {
    protected FragmentManager fragmentManager;

    protected StickerViewModel viewModel;
    /**
     * Replaced as a whole on each LiveData emission; it stays null until the first emission, and
     * showPackPicker iterates it without a null check.
     */
    protected List<StickerPackWithStickers> stickerPacks;
    /**
     * Pack the next save writes into; when null, a subclass's saveSticker must choose or create
     * one first.
     */
    public StickerPack stickerPack;
    /**
     * When non-null, a save overwrites this sticker's image file instead of creating a new
     * sticker; after a first save it holds the newly created sticker.
     */
    public Sticker sticker;
    protected BaseCropFragment currentFragment;
    protected ProgressDialog progressDialog;
    /**
     * Set by subclasses and used by showAdIfReady, onDestroy and BaseAdDismissCallback to address
     * one ad unit in InterstitialAdManager.
     */
    protected String adUnitId;
    /**
     * Kept so onPackClick can dismiss the picker once a choice is made.
     */
    private AlertDialog pickPackDialog;

    /**
     * Holds the activity only weakly, so a save that outlives the screen does not keep it alive;
     * each phase re-fetches the activity and does nothing if it is gone.
     */
    static class SaveStickerTask extends ParallelAsyncTask<Void, Void, Sticker> {
        private WeakReference<BaseStickerActivity> activityRef;

        public SaveStickerTask(BaseStickerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            BaseStickerActivity activity = activityRef.get();
            if (activity != null) {
                // Stored on the activity so onPostExecute can dismiss it; it is not cancelable, so
                // the user waits for the save to end.
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage("Please wait for a while...");
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setCanceledOnTouchOutside(false);
                activity.progressDialog.show();
            }
        }

        @Override
        protected Sticker doInBackground(Void... voids) {
            BaseStickerActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // With no pack the method falls through to return null, which onPostExecute
                    // reports through onStickerSaveFailed.
                    if (activity.stickerPack != null) {
                        String identifier = activity.stickerPack.getIdentifier();
                        if (activity.sticker != null) {//update existing sticker
                            // The returned status is ignored here; the same file name is rewritten
                            // in place.
                            activity.saveStickerImage(identifier, activity.sticker.getImageFileName());
                            // The version bump is saved with the pack, so the pack record reflects
                            // the replaced image.
                            activity.stickerPack.addImageVersion();
                            StickerRepository.getInstance().savePack(activity.stickerPack);
                            return activity.sticker;
                        } else {
                            // Timestamped name of the form sticker_<millis>.webp keeps new files
                            // in a pack from colliding.
                            String fileName = "sticker_" + System.currentTimeMillis() + ".webp";
                            int result = activity.saveStickerImage(identifier, fileName);
                            // saveStickerImage reports success with a positive value; 0 falls
                            // through to return null.
                            if (result > 0) {
                                // A pack without a tray image gets one on its first sticker; e.g.
                                // a pack built from the new-pack form has an empty tray file, so
                                // the default icon is copied here instead of bumping the version.
                                if (TextUtils.isEmpty(activity.stickerPack.getTrayImageFile())) {
                                    String trayImageFile = activity.saveTrayImage(identifier);
                                    activity.stickerPack.setTrayImageFile(trayImageFile);
                                } else {
                                    activity.stickerPack.addImageVersion();
                                }
                                StickerRepository.getInstance().savePack(activity.stickerPack);

                                Sticker newSticker = new Sticker(0, identifier, fileName, 0L, false);
                                StickerRepository.getInstance().saveStickers(newSticker);
                                // Stored so that a later save in the same session updates this
                                // sticker rather than adding another.
                                activity.sticker = newSticker;
                                return newSticker;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Sticker sticker) {
            BaseStickerActivity activity = activityRef.get();
            // Skips all UI work once the activity is finishing, so no dialog or fragment is
            // touched on a closing screen.
            if (activity != null && !activity.isFinishing()) {
                activity.progressDialog.dismiss();
                if (sticker != null) {
                    activity.showAdIfReady();
                } else {
                    activity.onStickerSaveFailed();
                }
            }
        }
    }

    /**
     * Copies the default tray icon into the pack's folder and returns its file name. Subclasses
     * may override this.
     */
    protected String saveTrayImage(String packId) {
        return StickerFiles.copyTrayIcon(StickerApp.getInstance(), packId);
    }

    /**
     * Hook run on the main thread when a save returns null; the default does nothing.
     */
    protected void onStickerSaveFailed() {
    }

    /**
     * Offers only packs whose animated flag matches the argument and that hold fewer than 30
     * stickers, with a null sticker list counted as empty; e.g. an animated pack with 29 stickers
     * is listed and one with 30 is not. The choice comes back through onPackClick.
     */
    protected void showPackPicker(boolean isAnimated) {
        List<StickerPackWithStickers> qualifiedPacks = new ArrayList<>();
        for (StickerPackWithStickers pack : stickerPacks) {
            if (isAnimated) {
                if (pack.pack.isAnimated()) {
                    if (pack.stickers == null || pack.stickers.size() < 30) {
                        qualifiedPacks.add(pack);
                    }
                }
            } else {
                if (!pack.pack.isAnimated()) {
                    if (pack.stickers == null || pack.stickers.size() < 30) {
                        qualifiedPacks.add(pack);
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StickerRecyclerView recyclerView = new StickerRecyclerView(this);

        // More than two packs get a fixed 240 dp list height, so three packs show in a 240 dp
        // area; two or fewer use wrap content.
        int height = qualifiedPacks.size() > 2 ? DensityUtil.dpToPx(this, 240) : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams lp = new ViewGroup.MarginLayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
        recyclerView.setLayoutParams(lp);
        recyclerView.setMaxHeight(height);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        SelectPackAdapter packAdapter = new SelectPackAdapter(this, this);
        recyclerView.setAdapter(packAdapter);
        packAdapter.setPacks(qualifiedPacks);

        builder.setTitle(R.string.selet_pack);
        builder.setView(recyclerView);
        pickPackDialog = builder.create();
        pickPackDialog.show();
    }

    @Override
    public void onPackClick(StickerPack pack, int currentListSize) {
        if (pickPackDialog != null) {
            if (pickPackDialog.isShowing()) {
                pickPackDialog.dismiss();
                pickPackDialog = null;
            }
        }
        if (pack != null) {
            stickerPack = pack;
            saveSticker();
        } else {
            startActivityForResult(new Intent(this, NewPackActivity.class), 100);
        }
    }

    public abstract void onBitmapEdited(String effect, Bitmap bitmap);

    protected abstract void saveSticker();

    protected abstract int saveStickerImage(String identifier, String fileName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that call super.onCreate first have fragmentManager and viewModel ready for
        // the rest of their setup.
        initViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes whatever listener is registered for this screen's ad unit when the activity is
        // destroyed.
        InterstitialAdManager.getInstance().removeListener(adUnitId);
    }

    /**
     * Adds the fragment on top of the container; commitAllowingStateLoss lets the commit go
     * through after state is saved, and currentFragment changes only if no IllegalStateException
     * was thrown.
     */
    public void addFragment(BaseCropFragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            transaction.add(R.id.fl_container, fragment);
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog; as it is neither cancelable nor
     * closed by outside touches, one of the two buttons must be pressed.
     */
    protected void showSaveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_sticker_title);
        builder.setMessage(R.string.dialog_save_detail);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                BaseStickerActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void createStickerPack(String packIdentifier, String name, String publisher, String trayImage) {
        // The new pack becomes the target of later saves and is stored through the view model's
        // database right away.
        stickerPack = new StickerPack(packIdentifier, name, publisher, trayImage, "1", true);
        viewModel.getDatabase().savePack(stickerPack);
    }

    /**
     * An already loaded ad is shown after a plain countdown dialog; an ad that is only ready gets
     * a 5000 ms countdown first; with neither, no ad is shown. Each path removes its listener once
     * the ad closes.
     */
    protected void showAdIfReady() {
        if (InterstitialAdManager.getInstance().isAdLoaded(adUnitId)) {
            CountdownDialogFragment.show(this, dialog -> {
                InterstitialAdManager.getInstance().showInterstitialAd(adUnitId, this, new BaseAdDismissCallback(this));
            });
        } else if ((InterstitialAdManager.getInstance().isAdReady(adUnitId))) {
            CountdownDialogFragment.showWithCountdown(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InterstitialAdManager.getInstance().showInterstitialAd(adUnitId, BaseStickerActivity.this, new InterstitialAdListenerAdapter() {
                        @Override
                        public void onAdClosed(boolean ignored) {
                            InterstitialAdManager.getInstance().removeListener(adUnitId);
                        }
                    });
                }
            }, true, 5000);
        }
        // Runs right after the dialog is scheduled, not after the ad closes, so the result
        // fragment replaces the editor whatever happens to the ad.
        if (sticker != null) {
            replaceFragment(StickerResultFragment.newInstance());
        }
    }

    public void removeFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected void initViewModel() {
        fragmentManager = getSupportFragmentManager();
        viewModel = new ViewModelProvider(this).get(StickerViewModel.class);
        // The observer is bound to this activity's lifecycle, so updates stop when it is
        // destroyed.
        viewModel.getDatabase().getPacksWithStickers().observe(this, new Observer<List<StickerPackWithStickers>>() {
            @Override
            public void onChanged(List<StickerPackWithStickers> stickerPackWithStickers) {
                stickerPacks = stickerPackWithStickers;
            }
        });
    }

    /**
     * Unlike addFragment, replace removes the fragments already in the container before adding
     * this one.
     */
    protected void replaceFragment(BaseCropFragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            transaction.replace(R.id.fl_container, fragment);
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
