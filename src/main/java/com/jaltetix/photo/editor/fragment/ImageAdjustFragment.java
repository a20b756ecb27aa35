/*
 * Lets the user adjust one photo with seven tone controls that share a single seek bar, and
 * previews each change live through a GPU renderer. Picking a tool records which adjustment is
 * active in currentAdjust and moves the bar to that tool's last progress, which is kept in its
 * icon's tag. Each progress change is mapped onto the chosen setting's numeric range and pushed
 * into the preview's renderer. Saving hands that renderer to a background task that draws the
 * result at the source bitmap's full size and returns it to the editor activity.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.OffscreenRenderer;
import com.jaltetix.photo.editor.img.adjust.AdjustRenderer;
import com.jaltetix.photo.editor.img.adjust.OpenGLAdjustImageView;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.lang.ref.WeakReference;

public class ImageAdjustFragment extends BaseCropFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private ImageView exposureIcon;
    private ImageView contrastIcon;
    private ImageView sharpenIcon;
    private ImageView saturationIcon;
    private ImageView vignetteIcon;
    private ImageView temperatureIcon;
    private ImageView tintIcon;
    private TextView exposureLabel;
    private TextView contrastLabel;
    private TextView sharpenLabel;
    private TextView saturationLabel;
    private TextView vignetteLabel;
    private TextView temperatureLabel;
    private TextView tintLabel;
    private String currentAdjust;
    private TextView progressText;
    private OpenGLAdjustImageView adjustImageView;
    private SeekBar seekBar;

    /**
     * Produces the final adjusted bitmap off the UI thread and hands it back to the editor
     * activity. The fragment is held weakly, so a running task does not keep a destroyed fragment
     * alive. If the fragment is gone when a step runs, that step does nothing and doInBackground
     * returns null.
     */
    private static class ApplyAdjustTask extends ParallelAsyncTask<Context, Void, Bitmap> {
        private WeakReference<ImageAdjustFragment> fragmentRef;
        private AdjustRenderer gpuFilter;

        public ApplyAdjustTask(ImageAdjustFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Runs on the UI thread before the background step. It shows the loading state and takes
         * the preview's renderer, so the saved image uses exactly the settings already applied to
         * the preview.
         */
        @Override
        protected void onPreExecute() {
            ImageAdjustFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showLoading();
                gpuFilter = fragment.adjustImageView.getGPUImage().getRenderer();
            }
        }

        @Override
        protected Bitmap doInBackground(Context... params) {
            ImageAdjustFragment fragment = fragmentRef.get();
            Bitmap bitmap = null;
            if (fragment != null) {
                // Renders the adjusted image off screen at the source bitmap's full size
                OffscreenRenderer offscreenRenderer = new OffscreenRenderer(fragment.bitmap.getWidth(), fragment.bitmap.getHeight());
                offscreenRenderer.setRenderer(gpuFilter);
                bitmap = offscreenRenderer.captureBitmap();
                offscreenRenderer.release();
            }
            return bitmap;
        }

        /**
         * Back on the UI thread, it delivers the rendered bitmap under the "adjust" key and then
         * closes this fragment.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageAdjustFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.hideLoading();
                fragment.editorActivity.onBitmapEdited("adjust", bitmap);
                fragment.editorActivity.removeFragment(fragment);
            }
        }
    }

    private void initToolViews(View rootView) {
        ToolClickListener clickListener = new ToolClickListener();
        rootView.findViewById(R.id.ll_exposure).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_contrast).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_sharpen).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_saturation).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_vignette).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_temperature).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_tint).setOnClickListener(clickListener);

        exposureIcon = rootView.findViewById(R.id.iv_exposure);
        contrastIcon = rootView.findViewById(R.id.iv_contrast);
        sharpenIcon = rootView.findViewById(R.id.iv_sharpen);
        saturationIcon = rootView.findViewById(R.id.iv_saturation);
        vignetteIcon = rootView.findViewById(R.id.iv_vignette);
        temperatureIcon = rootView.findViewById(R.id.iv_temperature);
        tintIcon = rootView.findViewById(R.id.iv_tint);

        exposureLabel = rootView.findViewById(R.id.tv_exposure);
        contrastLabel = rootView.findViewById(R.id.tv_contrast);
        sharpenLabel = rootView.findViewById(R.id.tv_sharpen);
        saturationLabel = rootView.findViewById(R.id.tv_saturation);
        vignetteLabel = rootView.findViewById(R.id.tv_vignette);
        temperatureLabel = rootView.findViewById(R.id.tv_temperature);
        tintLabel = rootView.findViewById(R.id.tv_tint);

        // Each icon's tag holds the last seek bar progress of its adjustment
        exposureIcon.setTag(50);
        contrastIcon.setTag(50);
        sharpenIcon.setTag(0);
        saturationIcon.setTag(50);
        temperatureIcon.setTag(50);
        tintIcon.setTag(50);
        vignetteIcon.setTag(0);
    }

    public static ImageAdjustFragment newInstance() {
        return new ImageAdjustFragment();
    }

    /**
     * Shared by all seven tool rows. It clears every highlight first, so only the tapped tool
     * stays highlighted.
     */
    class ToolClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            resetToolIcons();
            int themeColor = getResources().getColor(R.color.colorAccent);
            int currentProgress = 0;
            switch (v.getId()) {
                case R.id.ll_exposure:
                    exposureLabel.setTextColor(themeColor);
                    exposureIcon.setImageResource(R.drawable.ic_exposure_selected);
                    currentAdjust = "adjust_exposure";
                    // The tag was stored as a boxed Integer, so this cast unboxes it. Any other
                    // tag type would throw here.
                    currentProgress = (int) exposureIcon.getTag();

                    break;
                case R.id.ll_contrast:
                    contrastIcon.setImageResource(R.drawable.ic_contrast_selected);
                    contrastLabel.setTextColor(themeColor);
                    currentAdjust = "adjust_contrast";
                    currentProgress = (int) contrastIcon.getTag();

                    break;
                case R.id.ll_sharpen:
                    sharpenLabel.setTextColor(themeColor);
                    sharpenIcon.setImageResource(R.drawable.ic_sharpen_selected);
                    currentAdjust = "adjust_Sharpness";
                    currentProgress = (int) sharpenIcon.getTag();

                    break;
                case R.id.ll_saturation:
                    saturationLabel.setTextColor(themeColor);
                    saturationIcon.setImageResource(R.drawable.ic_saturation_selected);
                    currentAdjust = "adjust_saturation";
                    currentProgress = (int) saturationIcon.getTag();

                    break;
                case R.id.ll_vignette:
                    vignetteLabel.setTextColor(themeColor);
                    vignetteIcon.setImageResource(R.drawable.ic_vignette_selected);
                    currentAdjust = "adjust_vignette";
                    currentProgress = (int) vignetteIcon.getTag();

                    break;
                case R.id.ll_temperature:
                    temperatureLabel.setTextColor(themeColor);
                    temperatureIcon.setImageResource(R.drawable.ic_temperature_selected);
                    currentAdjust = "adjust_temperature";
                    currentProgress = (int) temperatureIcon.getTag();

                    break;
                case R.id.ll_tint:
                    tintLabel.setTextColor(themeColor);
                    tintIcon.setImageResource(R.drawable.ic_tint_selected);
                    currentAdjust = "adjust_tint";
                    currentProgress = (int) tintIcon.getTag();
                    break;
            }
            // Moving the bar can fire onProgressChanged, which runs applyAdjust and pushes this
            // tool's stored value into the renderer again.
            seekBar.setProgress(currentProgress);
            progressText.setText(formatProgress(currentProgress));

        }
    }

    // Maps a 0..100 progress linearly onto the range from min to max
    private float mapProgress(int progress, float min, float max) {
        return (max - min) / 100.0F * progress + min;
    }

    /**
     * Called on every seek bar change. It updates the displayed number, saves the progress in the
     * active tool's tag and sets only that tool's renderer value. All other values stay as they
     * were, so the adjustments add up.
     */
    private void applyAdjust(int progress) {
        progressText.setText(formatProgress(progress));
        AdjustRenderer gpuFilter = adjustImageView.getGPUImage().getRenderer();
        if (currentAdjust.equals("adjust_exposure")) {
            exposureIcon.setTag(progress);
            float exposure = mapProgress(progress, -0.5f, 0.5f);
            gpuFilter.setExposure(exposure);
        } else if (currentAdjust.equals("adjust_saturation")) {
            saturationIcon.setTag(progress);
            float saturation = mapProgress(progress, 0f, 2f);
            gpuFilter.setSaturation(saturation);
        } else if (currentAdjust.equals("adjust_contrast")) {
            contrastIcon.setTag(progress);
            float contrast = mapProgress(progress, 0.4f, 1.6f);
            gpuFilter.setContrast(contrast);
        } else if (currentAdjust.equals("adjust_Sharpness")) {
            sharpenIcon.setTag(progress);
            float sharpness = mapProgress(progress, 0f, 1.5f);
            gpuFilter.setSharpness(sharpness);
        } else if (currentAdjust.equals("adjust_vignette")) {
            vignetteIcon.setTag(progress);
            // Min and max are reversed here, so raising the bar shrinks the value. Progress 0
            // gives 0.7 and progress 100 gives 0.0.
            float vignetteRadius = mapProgress(progress, 0.7f, 0.0f);
            gpuFilter.setVignette(vignetteRadius);
        } else if (currentAdjust.equals("adjust_temperature")) {
            temperatureIcon.setTag(progress);
            float temperature = mapProgress(progress, 4000f, 8500f);
            gpuFilter.setTemperature(temperature);
        } else if (currentAdjust.equals("adjust_tint")) {
            tintIcon.setTag(progress);
            float tint = mapProgress(progress, -0.15f, 0.45f);
            gpuFilter.setTint(tint);
        }
        // The new value does not appear in the preview until this redraw request.
        adjustImageView.requestRender();
    }

    /**
     * Centred tools show their offset from 50: progress 70 shows "20" and progress 30 shows "-20".
     * Sharpen and vignette override that with the raw progress. This method needs currentAdjust to
     * be non-null.
     */
    private String formatProgress(int progress) {
        String content = "";
        int base = 50;
        if (progress > base) {
            content = String.valueOf(progress - base);
        } else if (progress < base) {
            content = "-" + String.valueOf(base - progress);
        } else if (progress == base) {
            content = "0";
        }
        if (currentAdjust.equals("adjust_vignette") || currentAdjust.equals("adjust_Sharpness")) {
            content = String.valueOf(progress);
        }
        return content;
    }

    /**
     * Puts only the active tool back to its default, 50 for most tools and 0 for sharpen and
     * vignette. The renderer changes only when setProgress fires onProgressChanged. If the bar is
     * already at the default, that callback may not run.
     */
    private void resetAdjust() {
        if (currentAdjust.equals("adjust_tint")) {
            tintIcon.setTag(50);
            seekBar.setProgress(50);
            progressText.setText(formatProgress(50));
        } else if (currentAdjust.equals("adjust_exposure")) {
            exposureIcon.setTag(50);
            seekBar.setProgress(50);
            progressText.setText(formatProgress(50));
        } else if (currentAdjust.equals("adjust_saturation")) {
            saturationIcon.setTag(50);
            seekBar.setProgress(50);
            progressText.setText(formatProgress(50));
        } else if (currentAdjust.equals("adjust_Sharpness")) {
            sharpenIcon.setTag(0);
            seekBar.setProgress(0);
            progressText.setText(formatProgress(0));
        } else if (currentAdjust.equals("adjust_contrast")) {
            contrastIcon.setTag(50);
            seekBar.setProgress(50);
            progressText.setText(formatProgress(50));
        } else if (currentAdjust.equals("adjust_vignette")) {
            vignetteIcon.setTag(0);
            seekBar.setProgress(0);
            progressText.setText(formatProgress(0));
        } else if (currentAdjust.equals("adjust_temperature")) {
            temperatureIcon.setTag(50);
            seekBar.setProgress(50);
            progressText.setText(formatProgress(50));
        }
    }

    /**
     * Puts every icon and label back to its unselected look. Callers then highlight the one tool
     * they want.
     */
    private void resetToolIcons() {
        contrastIcon.setImageResource(R.drawable.ic_contrast);
        exposureIcon.setImageResource(R.drawable.ic_exposure);
        sharpenIcon.setImageResource(R.drawable.ic_sharpen);
        saturationIcon.setImageResource(R.drawable.ic_saturation);
        vignetteIcon.setImageResource(R.drawable.ic_vignette);
        temperatureIcon.setImageResource(R.drawable.ic_temperature);
        tintIcon.setImageResource(R.drawable.ic_tint);

        int subTextColor = getResources().getColor(R.color.sub_text);
        exposureLabel.setTextColor(subTextColor);
        contrastLabel.setTextColor(subTextColor);
        sharpenLabel.setTextColor(subTextColor);
        saturationLabel.setTextColor(subTextColor);
        vignetteLabel.setTextColor(subTextColor);
        temperatureLabel.setTextColor(subTextColor);
        tintLabel.setTextColor(subTextColor);

    }

    // Sizes the preview to fit the screen area left above the 164dp tool panel
    private void fitImageView() {
        if (bitmap == null) {
            return;
        }
        // The height is the screen height minus the 164dp kept for the tools.
        float deviceWidth = getResources().getDisplayMetrics().widthPixels;
        float deviceHeight = getResources().getDisplayMetrics().heightPixels - DensityUtil.dpToPx(getContext(), 164.0F);
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        float deviceRatio = deviceWidth / deviceHeight;
        float originalRatio = originalWidth / originalHeight;
        // Scales by width unless the image is taller in proportion than the space, in which case
        // it scales by height. Example with a 1080×1600 area (ratio 0.675): a 2000×1000 bitmap
        // uses 2000/1080 and becomes about 1080×540. A 1000×2000 bitmap (ratio 0.5) uses 2000/1600
        // and becomes 800×1600.
        float scaleRatio = originalWidth / deviceWidth;
        if (originalRatio < deviceRatio) {
            scaleRatio = originalHeight / deviceHeight;
        }


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (originalWidth / scaleRatio), (int) (originalHeight / scaleRatio));
        params.gravity = Gravity.CENTER;
        adjustImageView.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_editor_adjust;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trackPageStart("ImageAdjustFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Called once the layout is inflated. fitImageView needs bitmap to be set first, or it leaves
     * the view's size unchanged.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        trackPageEnd("ImageAdjustFragment");
        initToolViews(rootView);
        progressText = rootView.findViewById(R.id.tv_progress);
        rootView.findViewById(R.id.tv_reset).setOnClickListener(this);
        adjustImageView = rootView.findViewById(R.id.openGLImageView);
        fitImageView();
        seekBar = rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        adjustImageView.getGPUImage().setBitmap(bitmap);
        adjustImageView.requestRender();
        // currentAdjust must be set before setProgress below, because that call can reach
        // applyAdjust and formatProgress, which read it.
        currentAdjust = "adjust_exposure";
        exposureIcon.setImageResource(R.drawable.ic_exposure_selected);
        exposureLabel.setTextColor(getResources().getColor(R.color.colorAccent));
        seekBar.setProgress(50);
        progressText.setText(formatProgress(50));
    }

    @Override
    protected void saveImage() {
        Analytics.trackEvent("ApplyAdjust");
        // The task reads the fragment's bitmap size and the preview's renderer, so this call needs
        // initViews to have run already.
        new ApplyAdjustTask(this).execute();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs for user drags and for setProgress calls made in code alike, since fromUser is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyAdjust(progress);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reset) {
            resetAdjust();
        }
    }
}
