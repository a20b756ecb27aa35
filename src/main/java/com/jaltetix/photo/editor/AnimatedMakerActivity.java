/*
 * Builds an animated sticker from photo paths passed in the intent, plays it as a preview, lets
 * the user edit frames and saves it into a sticker pack. Frames are decoded off the main thread,
 * fitted to 512 x 512 and handed to the surface view. That view holds the frame list used for
 * playback, editing and saving. Manage mode copies those bitmaps into a draggable horizontal list
 * that ends with an add tile; changes there set framesDirty and reach the view only through
 * syncFramesToView. Saving encodes the view's current bitmaps with WebpAnimEncoder using one
 * shared frame duration and rejects results over 500,000 bytes.
 */
package com.jaltetix.photo.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.ActivityGifMakerBinding;
import com.jaltetix.photo.editor.fragment.BaseCropFragment;
import com.jaltetix.photo.editor.fragment.DrawFragment;
import com.jaltetix.photo.editor.fragment.FilterFragment;
import com.jaltetix.photo.editor.fragment.FocusFragment;
import com.jaltetix.photo.editor.fragment.ImageAdjustFragment;
import com.jaltetix.photo.editor.fragment.ImageCropEntryFragment;
import com.jaltetix.photo.editor.fragment.ImageStickerFragment;
import com.jaltetix.photo.editor.fragment.MosaicFragment;
import com.jaltetix.photo.editor.fragment.TextEditFragment;
import com.jaltetix.photo.editor.gif.GifSurfaceView;
import com.jaltetix.photo.editor.img.sticker.maker.StickerFiles;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.ui.AddFrameSection;
import com.jaltetix.photo.editor.img.sticker.maker.ui.PicGridSection;
import com.jaltetix.photo.editor.gif.WebpAnimEncoder;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.util.AddStickerPackTask;
import com.jaltetix.photo.editor.util.BitmapDecoder;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;
import com.jaltetix.photo.editor.util.ToastHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.utilities.DragDropUtil;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;

public class AnimatedMakerActivity extends BaseStickerActivity
        implements View.OnClickListener, GifSurfaceView.OnPlayListener, ItemTouchCallback {
    private ActivityGifMakerBinding binding;
    private FastAdapter<PicGridSection> fastAdapter;
    /**
     * Manage-mode list; while manage mode is open its last entry is the add tile, and the drag and
     * insert code rely on that position.
     */
    private ItemAdapter<PicGridSection> frameItems;
    /**
     * Set only after a successful write in saveStickerImage; while false, back and close show a
     * confirmation dialog first.
     */
    private boolean saved = false;
    /**
     * True when the manage list has been reordered but not yet pushed to the surface view;
     * syncFramesToView and leaving manage mode reset it.
     */
    private boolean framesDirty = false;

    @SuppressLint("SetTextI18n")
    private void setupFrameEditor() {
        ArrayList<String> frameUris = getIntent().getStringArrayListExtra("Uris");
        // With no frame paths there is nothing to animate, so the activity closes at once.
        if (frameUris == null || frameUris.size() == 0) {
            finish();
            return;
        }

        // The frame seek bar is zero-based: with 5 paths its range is 0 to 4, and onFrameChanged
        // shows curr + 1 as the frame number.
        binding.sbPic.setMax(frameUris.size() - 1);
        binding.tvPicSize.setText(frameUris.size() + "");

        binding.sbPic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags jump to a frame; progress set from onFrameChanged during
                // playback would otherwise be sent back into the view.
                if (fromUser) {
                    binding.gifSurfaceView.showFrame(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback stops when scrubbing starts, so the frames shown by the seek bar are
                // not advanced by the animation.
                binding.gifSurfaceView.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps to a frame duration 10 ms above it, so a progress of 90 gives
                    // 100 ms and progress 0 still gives 10 ms.
                    binding.gifSurfaceView.setFrameDuration(progress + 10);
                }
                binding.tvCurSpeed.setText((progress + 10) + "ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Seeds the speed bar from the view's current duration; if the value changes, the listener
        // runs with fromUser false, so only the label is refreshed.
        binding.sbSpeed.setProgress(binding.gifSurfaceView.getFrameDuration());
        binding.gifSurfaceView.setOnPlayListener(this);
        // Frames load asynchronously; the view receives them and starts playing in
        // LoadFramesTask.onPostExecute.
        new LoadFramesTask(this).execute(frameUris);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        binding.llSpeed.setOnClickListener(this);
        binding.llCrop.setOnClickListener(this);
        binding.llSticker.setOnClickListener(this);
        binding.llText.setOnClickListener(this);
        binding.llDraw.setOnClickListener(this);
        binding.llFilter.setOnClickListener(this);
        binding.llAdjust.setOnClickListener(this);
        binding.llFocus.setOnClickListener(this);
        binding.llMosaic.setOnClickListener(this);
        binding.ivPlay.setOnClickListener(this);
        binding.llManage.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvManager.setLayoutManager(layoutManager);
        frameItems = new ItemAdapter<>();
        fastAdapter = FastAdapter.with(frameItems);
        binding.rvManager.setAdapter(fastAdapter);

        // Horizontal swipe flags match the horizontal list; move events are routed to
        // itemTouchOnMove on this activity.
        SimpleDragCallback touchCallback = new SimpleDragCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(binding.rvManager);

        fastAdapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<PicGridSection>() {
            @Override
            public boolean onClick(View v, IAdapter<PicGridSection> adapter, PicGridSection item, int position) {
                // The count includes the add tile, so 24 photos plus the tile make 25 and taps on
                // any tile are refused; returning true consumes the click.
                if (adapter.getAdapterItemCount() > 24) {
                    ToastHelper.showToast(AnimatedMakerActivity.this, "A animated sticker only supports 24 photos");
                    return true;
                }
                // The add tile opens the album picker; the chosen photo comes back through
                // onActivityResult with request code 200.
                if (item instanceof AddFrameSection) {
                    Intent intent = new Intent(AnimatedMakerActivity.this, AlbumActivity.class);
                    intent.putExtra("AddForAnimated", true);
                    startActivityForResult(intent, 200);
                    return true;
                }

                // False leaves the click to the adapter's default handling.
                return false;
            }
        });

        fastAdapter.withEventHook(new ClickEventHook<PicGridSection>() {
            @Override
            public View onBind(RecyclerView.ViewHolder viewHolder) {
                // Only photo tiles get a delete hook; returning null leaves the add tile without
                // one.
                if (viewHolder instanceof AddFrameSection.AddFrameViewHolder) {
                    return null;
                } else if (viewHolder instanceof PicGridSection.PicGridViewHolder) {
                    return ((PicGridSection.PicGridViewHolder) viewHolder).deleteButton;
                }
                return super.onBind(viewHolder);
            }

            @Override
            public void onClick(View v, int position, FastAdapter<PicGridSection> adapter, PicGridSection item) {
                // A delete is pushed to the view at once, unlike a drag, which only marks the list
                // dirty.
                if (v.getId() == R.id.iv_del) {
                    frameItems.remove(position);
                    framesDirty = true;
                    syncFramesToView();
                }
            }
        });
    }

    /**
     * Called for each drag step; DragDropUtil moves the item inside frameItems, and the new order
     * reaches the view only when play or apply syncs the dirty list.
     */
    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        // Prevent the last element (add button) from being dragged
        if (oldPosition == frameItems.getAdapterItemCount() - 1 || newPosition == frameItems.getAdapterItemCount() - 1) {
            return false;
        }
        DragDropUtil.onMove(frameItems, oldPosition, newPosition);
        framesDirty = true;
        return true;
    }

    /**
     * Entering stops playback and rebuilds the list from the view's bitmaps plus a trailing add
     * tile. Leaving clears the list and the dirty flag without syncing, so callers that want to
     * keep edits must call syncFramesToView first.
     */
    private void setManageMode(boolean enable) {
        if (enable) {
            binding.gifSurfaceView.stop();
            binding.rvManager.setVisibility(View.VISIBLE);
            binding.mainMenu.setVisibility(View.INVISIBLE);
            binding.ivBack.setImageResource(R.drawable.ic_close);
            binding.ivSave.setImageResource(R.drawable.ic_apply);
            binding.tvTitle.setText(R.string.manage_frames);

            // Rebuild list from bitmaps
            frameItems.clear();
            for (Bitmap bitmap : binding.gifSurfaceView.getDrawnBitmaps()) {
                frameItems.add(new PicGridSection(bitmap));
            }
            frameItems.add(new AddFrameSection());
        } else {
            binding.rvManager.setVisibility(View.INVISIBLE);
            binding.mainMenu.setVisibility(View.VISIBLE);
            binding.ivBack.setImageResource(R.drawable.ic_back_black);
            binding.ivSave.setImageResource(R.drawable.ic_save);
            binding.tvTitle.setText(R.string.animated_sticker);
            frameItems.clear();
            framesDirty = false;
        }
    }

    /**
     * Pushes the manage list back to the view, skipping entries whose bitmap is null or recycled.
     * The frame seek bar and count follow the new size; for example, 6 bitmaps give a range of 0
     * to 5.
     */
    private void syncFramesToView() {
        framesDirty = false;
        List<PicGridSection> sections = frameItems.getAdapterItems();
        List<Bitmap> bitmaps = new ArrayList<>();
        for (PicGridSection section : sections) {
            Bitmap bitmap = section.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmaps.add(bitmap);
            }
        }
        binding.gifSurfaceView.setBitmaps(bitmaps);
        binding.sbPic.setMax(bitmaps.size() - 1);
        binding.tvPicSize.setText(bitmaps.size() + "");
    }

    @Override
    protected void onStickerSaveFailed() {
        // The failure message asks the user to drop frames to shrink the file.
        ToastHelper.showToast(this, "The animated sticker size beyond 500KB, please remove some photos");
    }

    @Override
    public void itemTouchDropped(int fromPosition, int toPosition) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 200 with RESULT_FIRST_USER is the album returning one photo path under "Uri",
        // which is decoded and inserted as a new frame.
        if (requestCode == 200 && resultCode == RESULT_FIRST_USER) {
            if (intent != null) {
                String uri = intent.getStringExtra("Uri");
                if (!TextUtils.isEmpty(uri)) {
                    new LoadSingleFrameTask(AnimatedMakerActivity.this).execute(uri);
                }
            }
        } else if (requestCode == 200) {
            // Other results for request 200 are treated as the outcome of adding the pack, and any
            // code other than RESULT_CANCELED counts as success.
            if (resultCode != RESULT_CANCELED) {
                Analytics.trackEvent("AddStickerOK");

                ToastHelper.showToast(this, "add stickers successfully");
                return;
            }
            Analytics.trackEvent("AddStickerFailed");
            if (intent != null) {
                // On cancel, validation_error picks the follow-up: a permission denial shows a
                // dialog, a tray-icon fetch failure re-runs AddStickerPackTask for the current
                // pack, and every non-null error is reported with its text attached.
                String error = intent.getStringExtra("validation_error");
                if (error != null) {
                    if (error.contains("Permission Denial")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.add_to_wa_failed_title);
                        builder.setMessage(R.string.add_to_wa_failed_msg);
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                    } else if (error.contains("failed to fetch sticker tray icon")) {
                        new AddStickerPackTask().execute(stickerPack);
                    }
                    ErrorAttachmentLog attachment =
                            ErrorAttachmentLog.attachmentWithText(error, "validationError");
                    Crashes.trackError(new IllegalArgumentException("AddStickerFailed"), null, Arrays.asList(
                            attachment));

                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // Request 100 returns details for a new pack: a timestamp identifier is made, the pack
            // is created with an empty tray icon, and the sticker is then saved into it.
            String name = intent.getStringExtra("name");
            String author = intent.getStringExtra("publisher");
            String identifier = "pack_" + System.currentTimeMillis();
            createStickerPack(identifier, name, author, "");
            saveSticker();
        }
    }

    @Override
    public void onBackPressed() {
        // Until a save succeeds, leaving asks for confirmation first.
        if (!saved) {
            showSaveConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            // In manage mode the back button only closes manage mode, and setManageMode(false)
            // drops any reorder that has not been synced.
            if (binding.rvManager.isShown()) {
                setManageMode(false);
            } else if (!saved) {
                showSaveConfirmDialog();
            } else {
                finish();
            }
            break;
        case R.id.iv_play:
            if (binding.gifSurfaceView.isPlaying()) {
                binding.gifSurfaceView.stop();
            } else {
                // Pending list edits are pushed before playback so the animation shows them.
                if (framesDirty) {
                    syncFramesToView();
                }
                binding.gifSurfaceView.play();
            }
            break;
        case R.id.iv_save:
            if (binding.rvManager.isShown()) {
                // The sync must come before setManageMode(false), which clears frameItems and the
                // dirty flag.
                if (framesDirty) {
                    syncFramesToView();
                }
                setManageMode(false);
                binding.gifSurfaceView.play();
            } else {
                saveSticker();
            }
            break;
        case R.id.ll_speed:
            if (binding.llSpeedSeek.isShown()) {
                binding.llSpeedSeek.setVisibility(View.GONE);
                binding.llSpeed.setTextViewDrawableColor(R.color.black);
            } else {
                binding.llSpeedSeek.setVisibility(View.VISIBLE);
                binding.llSpeed.setTextViewDrawableColor(R.color.colorAccent);
            }
            break;
        case R.id.ll_manage:
            setManageMode(true);
            break;
        case R.id.ll_crop:
            // Each editing tool opens on the frame currently shown; see replaceFragment.
            replaceFragment(ImageCropEntryFragment.newInstance(false));
            break;
        case R.id.ll_draw:
            replaceFragment(DrawFragment.newInstance());
            break;
        case R.id.ll_adjust:
            replaceFragment(ImageAdjustFragment.newInstance());
            break;
        case R.id.ll_filter:
            replaceFragment(FilterFragment.newInstance());
            break;
        case R.id.ll_focus:
            replaceFragment(FocusFragment.newInstance());
            break;
        case R.id.ll_mosaic:
            replaceFragment(MosaicFragment.newInstance());
            break;
        case R.id.ll_sticker:
            replaceFragment(ImageStickerFragment.newInstance());
            break;
        case R.id.ll_text:
            replaceFragment(TextEditFragment.newInstance());
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setupFrameEditor, which uses it throughout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gif_maker);
        // A target pack may arrive in the intent, keyed by the StickerPack class's simple name;
        // when it is absent, saveSticker picks or creates one.
        stickerPack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
        setupFrameEditor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback runs only while the activity is visible: it starts on resume and stops in
        // onStop.
        binding.gifSurfaceView.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        binding.gifSurfaceView.stop();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFrameChanged(int curr) {
        // Called by the view as playback advances; curr is zero-based, so frame 0 is shown as 1.
        binding.sbPic.setProgress(curr);
        binding.tvPicProgress.setText((curr + 1) + "");
    }

    @Override
    public void addFragment(BaseCropFragment fragment) {
        // Unlike replaceFragment, this stacks the tool on top of whatever fl_container already
        // holds and records it as currentFragment.
        currentFragment = fragment;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        fragmentTransaction.add(R.id.fl_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected int saveStickerImage(String identifier, String fileName) {
        try {
            File stickerFile = StickerFiles.getPackFile(StickerApp.getInstance(), identifier, fileName);
            // An older file with this name is removed so the write starts from a new, empty file.
            if (stickerFile.exists()) {
                stickerFile.delete();
            }
            stickerFile.createNewFile();

            List<Bitmap> bitmaps = binding.gifSurfaceView.getDrawnBitmaps();
            int duration = binding.gifSurfaceView.getFrameDuration();
            WebpAnimEncoder encoder = new WebpAnimEncoder();
            // Every frame gets the same duration from the speed bar, so 8 frames at 100 ms play
            // for 800 ms per loop.
            encoder.setLoopCount(0);
            for (Bitmap bitmap : bitmaps) {
                encoder.addFrame(bitmap, 0, 0, duration);
            }
            byte[] data = encoder.build();
            // The limit is decimal: data of 500,001 bytes or more returns -1 before anything is
            // written.
            if (data.length > 500 * 1000) {
                return -1;
            }
            stickerFile.createNewFile();
            try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(stickerFile))) {
                outStream.write(data);
                outStream.flush();
            }
            saved = true;
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void replaceFragment(BaseCropFragment fragment) {
        // Stops playback and gives the tool the frame on screen; the edited result comes back
        // through onBitmapEdited.
        binding.gifSurfaceView.stop();
        fragment.setBitmap(binding.gifSurfaceView.getCurrentBitmap());
        super.replaceFragment(fragment);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Keeps the play button icon in step with the view's playing state.
        binding.ivPlay.setImageResource(isPlaying ? R.drawable.sticker_pause : R.drawable.sticker_play);
    }

    @Override
    protected void saveSticker() {
        Analytics.trackEvent("SaveSticker");
        // With a pack already chosen the sticker is saved at once. With no packs, a default pack
        // with a copied tray icon is created first; otherwise the user picks a pack.
        if (stickerPack != null) {
            new SaveStickerTask(this).execute();
        } else {
            if (stickerPacks == null || stickerPacks.size() == 0) {
                // No packs yet: create a default pack and save into it
                String identifier = "pack_" + System.currentTimeMillis();
                String name = "My Sticker Pack";
                String author = "Brightside Studio";
                String trayIcon = StickerFiles.copyTrayIcon(this, identifier);
                createStickerPack(identifier, name, author, trayIcon);
                new SaveStickerTask(this).execute();
            } else {
                showPackPicker(true);
            }
        }
    }

    @Override
    public void onBitmapEdited(String effect, Bitmap bitmap) {
        // The edited frame is fitted back to 512 x 512 to match the other frames before it goes to
        // replaceBitmap.
        binding.gifSurfaceView.replaceBitmap(BitmapUtils.scaleToSquare(bitmap, 512));
    }

    /**
     * Decodes one added photo off the main thread; the weak reference lets the activity be
     * collected if it goes away before the task ends.
     */
    static class LoadSingleFrameTask extends ParallelAsyncTask<String, Void, Bitmap> {
        private WeakReference<AnimatedMakerActivity> activityRef;

        public LoadSingleFrameTask(AnimatedMakerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnimatedMakerActivity activity = activityRef.get();
            if (activity != null) {
                activity.binding.avLoadingIndicator.smoothToShow();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String path = params[0];
            // Strings starting with content are parsed as content URIs; anything else is treated
            // as a file path.
            Uri imgUri = path.startsWith("content") ? Uri.parse(path) : Uri.fromFile(new File(path));
            return BitmapDecoder.decodeSampledBitmap(StickerApp.getInstance(), imgUri, 512, 512);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            AnimatedMakerActivity activity = activityRef.get();
            // Results are dropped when the activity is gone or finishing, because its views may no
            // longer be in use.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.binding.avLoadingIndicator.smoothToHide();
            if (bitmap == null) {
                return;
            }
            // Insert before the AddFrameSection (last item), fitted to 512 x 512 like the others
            int insertPos = activity.frameItems.getAdapterItemCount() - 1;
            activity.frameItems.add(insertPos, new PicGridSection(BitmapUtils.scaleToSquare(bitmap, 512)));
            // The new frame reaches the view at once, so this also clears framesDirty.
            activity.syncFramesToView();
        }
    }

    /**
     * Decodes every path from the intent, each sampled and fitted to 512 x 512, then hands the
     * whole list to the view and starts playback.
     */
    static class LoadFramesTask extends ParallelAsyncTask<ArrayList<String>, Void, ArrayList<Bitmap>> {
        private WeakReference<AnimatedMakerActivity> activityRef;

        public LoadFramesTask(AnimatedMakerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnimatedMakerActivity activity = activityRef.get();
            if (activity != null) {
                activity.binding.avLoadingIndicator.smoothToShow();
            }
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(ArrayList<String>... params) {
            ArrayList<String> frameUris = params[0];
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < frameUris.size(); i++) {
                String path = frameUris.get(i);
                Uri imgUri = path.startsWith("content") ? Uri.parse(path) : Uri.fromFile(new File(path));
                Bitmap bitmap = BitmapUtils.scaleToSquare(
                        BitmapDecoder.decodeSampledBitmap(StickerApp.getInstance(), imgUri, 512, 512),
                        512);
                // Bitmaps are added in path order, so frame i of the animation comes from path i.
                bitmaps.add(bitmap);
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            AnimatedMakerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.binding.avLoadingIndicator.smoothToHide();
            activity.binding.gifSurfaceView.setBitmaps(bitmaps);
            activity.binding.gifSurfaceView.play();
        }
    }
}
