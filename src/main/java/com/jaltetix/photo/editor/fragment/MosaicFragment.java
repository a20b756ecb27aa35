/*
 * Lets the user paint a blur or mosaic effect, or erase it, over a photo on a GL surface. The tool
 * buttons set the view's mode, brush image and effect. The seek bar maps its progress to a brush
 * size between 16dp and three times that. A loading indicator is shown while the image loads into
 * the view and is hidden when the view calls onMosaicChanged. Saving asks the view for the result,
 * hands it to the editor activity and closes the fragment.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.mosaic.MosaicGLSurfaceView;
import com.jaltetix.photo.editor.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class MosaicFragment extends BaseCropFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MosaicGLSurfaceView.MosaicChangeListener {

    private MosaicGLSurfaceView mosaicView;

    private TextView progressText;
    private int minBrushSize;
    private int maxBrushSize;
    /**
     * Each brush choice puts its own name as both key and value, so picking the same brush again
     * leaves only one entry.
     */
    Map<String, String> brushHistory = new HashMap<>();

    public static MosaicFragment newInstance() {
        return new MosaicFragment();
    }

    /**
     * Same state as the blur button: paint mode with the plain brush and the blur effect.
     */
    private void applyDefaultBrush() {
        mosaicView.setPaintMode();
        mosaicView.setBrushImagePath("drawRes/paintBrush/paintBrush0.png");
        mosaicView.setEffect("blur");
    }


    @Override
    public void onBackPressed() {
        editorActivity.removeFragment(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trackPageStart("ImageMosaicFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the tool popup so it is not left showing after the fragment is detached.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null-checked because the view exists only after initViews; the GL surface must pause and
        // resume with the fragment.
        if (mosaicView != null) {
            mosaicView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mosaicView != null) {
            mosaicView.onResume();
        }
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        trackPageEnd("ImageMosaicFragment");
        mosaicView = root.findViewById(R.id.mosaic_surfaceView);

        root.findViewById(R.id.iv_eraser).setOnClickListener(this);
        root.findViewById(R.id.iv_mosaic).setOnClickListener(this);

        View blurButton = root.findViewById(R.id.iv_blur);
        blurButton.setOnClickListener(this);

        root.findViewById(R.id.iv_n1).setOnClickListener(this);
        root.findViewById(R.id.iv_n2).setOnClickListener(this);
        root.findViewById(R.id.iv_n3).setOnClickListener(this);

        SeekBar seekBar = root.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays visible until the view reports through onMosaicChanged, since this fragment is
        // passed to setImage as the listener.
        showLoading();
        progressText = root.findViewById(R.id.tv_progress);
        mosaicView.setImage(bitmap, true, this);
        minBrushSize = DensityUtil.dpToPx(getContext(), 16.0f);
        maxBrushSize = minBrushSize * 3;

        mosaicView.setMinPenSize(minBrushSize);
        // The first size is the midpoint of the range; at a density of 3, min is 48px, max is
        // 144px and the start size is 96px.
        mosaicView.setBrushSize((int) (minBrushSize + (maxBrushSize - minBrushSize) * 0.5f));
        applyDefaultBrush();

        // Waits until the blur button has been laid out so the popup can be anchored to it. The
        // API check is needed because removeOnGlobalLayoutListener is only available from
        // JELLY_BEAN; on older versions the listener stays registered and runs on each later
        // layout.
        blurButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showPopup(blurButton);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    blurButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void saveImage() {
        Analytics.trackEvent("ApplyMosaic");
        showLoading();
        // Runs when the view delivers the finished bitmap: it publishes the result, hides the
        // loading indicator and removes this fragment.
        mosaicView.requestResult(bitmap -> {
            editorActivity.onBitmapEdited("mosaic", bitmap);
            hideLoading();
            editorActivity.removeFragment(this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_editor_mosaic;
    }

    @Override
    public void onMosaicChanged() {
        hideLoading();
    }

    @Override
    public void onClick(View view) {
        // Every tool button, the eraser included, shows the popup for itself first.
        showPopup(view);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_mosaic:
                brushHistory.put("mosaic", "mosaic");
                mosaicView.setPaintMode();
                mosaicView.setBrushImagePath("drawRes/paintBrush/paintBrush0.png");
                mosaicView.setEffect("mosaic");
                break;
            case R.id.iv_blur:
                brushHistory.put("blur", "blur");
                mosaicView.setPaintMode();
                mosaicView.setBrushImagePath("drawRes/paintBrush/paintBrush0.png");
                mosaicView.setEffect("blur");
                break;
            case R.id.iv_n1:
                brushHistory.put("mosaicBrush1", "mosaicBrush1");
                mosaicView.setMosaicBrushMode();
                mosaicView.setBrushImagePath("drawRes/mosaicBrush/1.png");
                break;
            case R.id.iv_n2:
                brushHistory.put("mosaicBrush2", "mosaicBrush2");
                mosaicView.setMosaicBrushMode();
                mosaicView.setBrushImagePath("drawRes/mosaicBrush/2.png");
                break;
            case R.id.iv_n3:
                brushHistory.put("mosaicBrush3", "mosaicBrush3");
                mosaicView.setMosaicBrushMode();
                mosaicView.setBrushImagePath("drawRes/mosaicBrush/3.png");
                break;
            case R.id.iv_eraser:
                // The eraser keeps the current brush image and is not recorded in brushHistory.
                mosaicView.setEraserMode();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress linearly onto [minBrushSize, maxBrushSize]; the 1.0f makes the division
        // floating point so it is not truncated. Example with min 48 and max 144: progress 25
        // gives 48 + 96 * 0.25 = 72.
        int size = (int) (minBrushSize + (maxBrushSize - minBrushSize) * 1.0f * progress / 100);
        mosaicView.setBrushSize(size);
        progressText.setText(String.format("%d", progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
