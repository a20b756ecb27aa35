/*
 * Opens the crop menu, which shows the current bitmap and launches one of three crop modes: shape,
 * rectangle or freehand. Each mode is a child fragment that gets this fragment as its parent and a
 * copy of the current bitmap. A counter in shared preferences tracks how often shape crop has been
 * opened, and that count decides whether its red marker is shown. When the fragment was opened as
 * the first editor screen, leaving it also closes the activity.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;

public class ImageCropEntryFragment extends BaseCropFragment implements View.OnClickListener {

    private ImageViewTouch cropImageView;
    private View redDot;
    private TextView shapeButton;
    private TextView rectButton;
    private TextView handButton;
    /**
     * Read from the arguments in onCreate. When true, exitFragment also finishes the editor
     * activity.
     */
    private boolean initEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            initEntry = getArguments().getBoolean("initEntry", false);
        }
    }

    @Override
    protected void exitFragment() {
        super.exitFragment();

        if (initEntry) {
            editorActivity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trackPageStart("ImageCropEntryFragment");
    }

    public static ImageCropEntryFragment newInstance(boolean initEntry) {
        ImageCropEntryFragment fragment = new ImageCropEntryFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate.
        bundle.putBoolean("initEntry", initEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        trackPageEnd("ImageCropEntryFragment");
        redDot = rootView.findViewById(R.id.shape_crop_red_dot);
        cropImageView = rootView.findViewById(R.id.imageViewTouch);
        shapeButton = rootView.findViewById(R.id.iv_shape);
        rectButton = rootView.findViewById(R.id.iv_rect);
        handButton = rootView.findViewById(R.id.iv_hand);

        rootView.findViewById(R.id.rl_shape).setOnClickListener(this);
        rectButton.setOnClickListener(this);
        handButton.setOnClickListener(this);

        cropImageView.setImageBitmap(bitmap);

        // The red dot on the shape crop entry hides after it has been opened three times
        int shapeCropClickCount = StickerApp.getInstance().getSharedPreferences("pre_alpha_camera", Context.MODE_PRIVATE).getInt("shapeCropClickCount", 0);
        // The count is read only when the view is built, so the dot stays visible until the view
        // is rebuilt.
        if (shapeCropClickCount >= 3) {
            redDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void saveImage() {
        editorActivity.removeFragment(this);
    }

    /**
     * If the view does not exist yet, only the field is updated, and initViews shows that bitmap
     * later.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (cropImageView != null) {
            cropImageView.setImageBitmap(this.bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shape:
                // Each crop mode gets this fragment as its parent and the bitmap currently shown
                // here.
                BaseCropFragment shapeCropFragment = ShapeCropFragment.newInstance(ImageCropEntryFragment.this);
                shapeCropFragment.setBitmap(bitmap);
                editorActivity.addFragment(shapeCropFragment);
                SharedPreferences preferences = StickerApp.getInstance().getSharedPreferences("pre_alpha_camera", Context.MODE_PRIVATE);
                // Counts shape crop openings for the red dot. commit() writes to storage
                // synchronously on the UI thread.
                int count = preferences.getInt("shapeCropClickCount", 0) + 1;
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("shapeCropClickCount", count);
                edit.commit();
                break;
            case R.id.iv_rect:
                CropFragment cropFragment = CropFragment.newInstance(ImageCropEntryFragment.this);
                cropFragment.setBitmap(bitmap);
                editorActivity.addFragment(cropFragment);
                break;
            case R.id.iv_hand:
                HandCropFragment handCropFragment = HandCropFragment.newInstance(ImageCropEntryFragment.this);
                handCropFragment.setBitmap(bitmap);
                editorActivity.addFragment(handCropFragment);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_crop_entry;
    }
}
