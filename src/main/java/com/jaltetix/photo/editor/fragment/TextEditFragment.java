/*
 * Builds a text-overlay editing screen that places text stickers over the inherited bitmap and
 * then renders them into a new bitmap. initViews wires the views, starts loading fonts in the
 * background, sets up the color and texture grids and the seek bars, and adds a first text once
 * the layout has been measured. Choices from the font, color and texture grids, the seek bars and
 * the text input dialog are all forwarded to TextDrawLayout, which keeps the sticker bank.
 * saveImage runs ApplyTextTask, which reads view state on the main thread, composes the image and
 * stickers off it, crops the result, and passes it to the editor activity. Both background tasks
 * hold the fragment weakly and skip their UI work if it has been collected.
 */
package com.jaltetix.photo.editor.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.adapter.ColorAdapter;
import com.jaltetix.photo.editor.adapter.FontAdapter;
import com.jaltetix.photo.editor.adapter.TextureAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.text.TextDrawLayout;
import com.jaltetix.photo.editor.img.text.TextSticker;
import com.jaltetix.photo.editor.img.text.font.FontItem;
import com.jaltetix.photo.editor.img.text.font.FontScanner;
import com.jaltetix.photo.editor.img.view.ColorGradient;
import com.jaltetix.photo.editor.img.view.CropImageView;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own listener for the click targets, the text dialog, the sticker layout, all three
 * adapters and the opacity, shadow and stroke seek bars, so every user change reaches textLayout
 * through a method of this class.
 */
public class TextEditFragment
        extends BaseCropFragment
        implements View.OnClickListener,
        TextInputFragment.TextInputListener,
        TextDrawLayout.OnEditListener,
        FontAdapter.OnFontSelectedListener,
        ColorAdapter.OnColorSelectedListener,
        TextureAdapter.OnTextureSelectedListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Shows the base bitmap; ApplyTextTask later reads its image matrix, size and bitmap rectangle
     * to rebuild the same on-screen placement.
     */
    private ImageViewTouch frameView;
    /**
     * Holds the text stickers and their styles; every style setter in this class forwards to it.
     */
    private TextDrawLayout textLayout;

    private RecyclerView fontList;
    private RecyclerView textColorList;
    private RecyclerView imageList;
    private View colorPanel;
    private View settingPanel;

    private SeekBar opacitySeekBar;
    private SeekBar shadowSeekBar;
    private SeekBar shadowColorSeekBar;
    private SeekBar strokeSeekBar;
    private SeekBar strokeColorSeekBar;

    private ImageView typefaceIcon;
    private ImageView colorIcon;
    private ImageView settingsIcon;

    /**
     * Sets all three tab icons to the neutral tint, so the caller can then tint just the chosen
     * one with the accent color.
     */
    private void resetIconTints() {
        int defaultTint = getResources().getColor(R.color.sub_text);
        typefaceIcon.setColorFilter(defaultTint);
        settingsIcon.setColorFilter(defaultTint);
        colorIcon.setColorFilter(defaultTint);
    }

    /**
     * Both grids use eight columns, and each adapter reports its selection back to this fragment.
     */
    private void setupRecyclerViews() {
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 8);
        textColorList.setLayoutManager(layoutManager);
        ColorAdapter colorAdapter = new ColorAdapter(this.getContext());
        colorAdapter.setOnColorSelectedListener(this);
        textColorList.setAdapter(colorAdapter);

        GridLayoutManager textureLayoutManager = new GridLayoutManager(this.getContext(), 8);
        imageList.setLayoutManager(textureLayoutManager);
        TextureAdapter textureAdapter = new TextureAdapter(this.getContext());
        textureAdapter.setOnTextureSelectedListener(this);
        imageList.setAdapter(textureAdapter);
    }

    /**
     * The opacity, shadow and stroke bars share this fragment's onProgressChanged, while the two
     * color bars get their own listeners that turn a position into a gradient color.
     */
    private void setupSeekBars(View view) {
        opacitySeekBar = view.findViewById(R.id.sb_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar = view.findViewById(R.id.sb_shadow);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        shadowColorSeekBar = view.findViewById(R.id.sb_shadow_color);
        strokeSeekBar = view.findViewById(R.id.sb_stroke);
        strokeSeekBar.setOnSeekBarChangeListener(this);
        strokeColorSeekBar = view.findViewById(R.id.sb_stroke_color);

        final ColorGradient gradient = new ColorGradient();
        // Builds a linear gradient across the whole drawable size from the shared palette, so the
        // bar's track shows the colors the thumb will pick.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0,
                        width, height,
                        ColorGradient.PALETTE_COLORS,
                        ColorGradient.PALETTE_POSITIONS,
                        Shader.TileMode.REPEAT);
            }
        };
        // The same drawable instance is set as the track of both color bars.
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setCornerRadius(10f);
        drawable.setShaderFactory(shaderFactory);
        shadowColorSeekBar.setProgressDrawable(drawable);
        shadowColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scales progress to a fraction in [0, 1]; for example, with a max of 100 and
                // progress 25 the gradient is sampled at 0.25.
                float pos = progress / (float) shadowColorSeekBar.getMax();
                int color = gradient.colorAt(pos);
                textLayout.setTextShadowColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        strokeColorSeekBar.setProgressDrawable(drawable);
        strokeColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the shadow color bar, applied to the stroke color.
                float pos = progress / (float) strokeColorSeekBar.getMax();
                int color = gradient.colorAt(pos);
                textLayout.setTextStrokeColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Only the five-column layout manager is set here; the adapter is attached later in
     * FontLoadTask.onPostExecute, so the list stays empty until scanning ends.
     */
    private void loadFonts() {
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 5);
        fontList.setLayoutManager(layoutManager);
        new FontLoadTask(this).execute();
    }

    public static TextEditFragment newInstance() {
        return new TextEditFragment();
    }

    /**
     * Does nothing without a selected sticker, since the dialog edits the selected text.
     */
    private void showTextInputDialog() {
        if (!textLayout.hasSelection()) {
            return;
        }
        androidx.fragment.app.FragmentManager fragmentManager = this.editorActivity.getSupportFragmentManager();
        // Reuses a dialog already registered under the tag; only a newly created one gets the
        // current text as its default_text argument.
        Fragment inputFragment = fragmentManager.findFragmentByTag("TEXT_FEATURE_INPUT_TAG");
        if (inputFragment == null) {
            inputFragment = TextInputFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("default_text", textLayout.getText());
            inputFragment.setArguments(args);
        }
        if (!inputFragment.isAdded()) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(inputFragment, "TEXT_FEATURE_INPUT_TAG");
            // commitNow adds the fragment at once, so a later call finds it by tag instead of
            // creating a second copy.
            transaction.commitNow();
        }
        ((TextInputFragment) inputFragment).setListener(this);
    }

    @Override
    public void onColorSelected(int color) {
        textLayout.setTextColor(color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trackPageStart("ImageTextFragment");
    }

    @Override
    public void onFontSelected(FontItem font) {
        // A null font is passed on as a null typeface instead of being dereferenced.
        if (font != null) {
            textLayout.setTextTypeface(font.getTypeface());
        } else {
            textLayout.setTextTypeface(null);
        }
    }

    @Override
    protected void initViews(View view, Bundle args) {
        trackPageEnd("ImageTextFragment");
        colorPanel = view.findViewById(R.id.sv_text_color);
        settingPanel = view.findViewById(R.id.sv_text_setting);
        frameView = view.findViewById(R.id.iv_frame);
        frameView.setDisplayType(CropImageView.DisplayType.FIT_IF_BIGGER);
        frameView.setImageBitmap(bitmap);
        textLayout = view.findViewById(R.id.textLayout);
        textLayout.setOnEditListener(this);
        view.findViewById(R.id.iv_keyboard).setOnClickListener(this);
        typefaceIcon = view.findViewById(R.id.iv_typeface);
        typefaceIcon.setOnClickListener(this);
        colorIcon = view.findViewById(R.id.iv_color);
        colorIcon.setOnClickListener(this);
        settingsIcon = view.findViewById(R.id.iv_settings);
        settingsIcon.setOnClickListener(this);
        view.findViewById(R.id.iv_add).setOnClickListener(this);
        fontList = view.findViewById(R.id.rv_font);
        textColorList = view.findViewById(R.id.rv_textColors);
        imageList = view.findViewById(R.id.rv_textImages);
        // Font scanning starts first so it runs in the background while the rest of the views are
        // set up.
        loadFonts();
        setupRecyclerViews();
        setupSeekBars(view);
        // Adding text waits for the first global layout, when textLayout has real dimensions.
        textLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textLayout.addText();
                // The listener removes itself after the first pass so only one initial text is
                // added; before API 16 the removal method has a different name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // The color tab starts out highlighted.
        colorIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_editor_text;
    }

    /**
     * The dialog's final text goes through here with false. Live edits come through
     * onTextInputChanged with true.
     */
    @Override
    public void onTextInputDone(String text) {
        textLayout.updateText(false, text);
    }

    @Override
    protected void saveImage() {
        Analytics.trackEvent("ApplyText");
        // Passes the inherited bitmap as the single parameter that doInBackground reads as
        // params[0].
        new ApplyTextTask(this).execute(bitmap);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_add:
                textLayout.addText();
                break;
            case R.id.iv_keyboard:
                showTextInputDialog();
                break;
            case R.id.iv_typeface:
                // bringToFront puts the chosen panel above its siblings, and the tint reset leaves
                // only the matching icon accented.
                fontList.bringToFront();
                resetIconTints();
                typefaceIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;
            case R.id.iv_color:
                colorPanel.bringToFront();
                resetIconTints();
                colorIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;
            case R.id.iv_settings:
                settingPanel.bringToFront();
                resetIconTints();
                settingsIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == opacitySeekBar) {
            // Inverts the bar so a larger progress means more transparency; for example, progress
            // 55 gives an opacity of 200.
            textLayout.setTextOpacity(255 - progress);
        } else if (seekBar == shadowSeekBar) {
            // Maps progress to a shadow offset in [-2, 2]
            float position = -2.0f + 4.0f / seekBar.getMax() * progress;
            textLayout.setTextShadowOffset(position);
        } else if (seekBar == strokeSeekBar) {
            // Maps progress to a stroke size in [0, 4]
            float position = 0.0f + 4.0f / seekBar.getMax() * progress;
            textLayout.setTextStrokeSize(position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called by TextDrawLayout when a sticker is to be edited; it opens the same dialog as the
     * keyboard icon.
     */
    @Override
    public void onEdit() {
        showTextInputDialog();
    }

    @Override
    public void onTextInputChanged(String text) {
        textLayout.updateText(true, text);
    }

    @Override
    public void onTextureSelected(int bitmapId) {
        textLayout.setTextImage(bitmapId);
    }

    /**
     * Renders the edited picture: onPreExecute copies view state on the main thread,
     * doInBackground draws and crops without touching views, and onPostExecute hands the result
     * back.
     */
    static class ApplyTextTask extends ParallelAsyncTask<Bitmap, Void, Bitmap> {
        private WeakReference<TextEditFragment> fragmentRef;
        /**
         * Fields filled in onPreExecute so the background thread reads no views.
         */
        Matrix imageMatrix;
        LinkedHashMap<Integer, TextSticker> textBank;
        int canvasWidth;
        int canvasHeight;
        RectF frameRect;

        public ApplyTextTask(TextEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            TextEditFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showLoading();
                // Captures the view matrix, sticker bank, view size and bitmap rectangle together,
                // so the render matches what the screen shows at save time.
                imageMatrix = fragment.frameView.getImageViewMatrix();
                textBank = fragment.textLayout.getBank();
                canvasWidth = fragment.frameView.getWidth();
                canvasHeight = fragment.frameView.getHeight();
                frameRect = fragment.frameView.getBitmapRect();
            }
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // The canvas has the view's size, not the bitmap's, so the image matrix and sticker
            // matrices apply in view coordinates.
            Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Copied so that union below grows cropRect without changing frameRect.
            RectF cropRect = new RectF(frameRect);
            canvas.drawBitmap(params[0], imageMatrix, null);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            Matrix matrix = new Matrix();
            // Follows the map's insertion order, so later stickers are drawn over earlier ones.
            for (Integer index : textBank.keySet()) {
                TextSticker sticker = textBank.get(index);
                matrix.reset();
                matrix.set(sticker.matrix);
                // Each sticker's opacity is applied through the shared paint, which is why its
                // alpha is set again for every sticker.
                paint.setAlpha(sticker.getStyle().opacity);
                canvas.drawBitmap(sticker.bitmap, matrix, paint);
                cropRect.union(sticker.bounds);
            }
            // Crop the rendered view to the union of the image and all text bounds
            int cropWidth = (int) (cropRect.width());
            int cropHeight = (int) (cropRect.height());
            Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
            Canvas croppedCanvas = new Canvas(cropped);
            croppedCanvas.drawBitmap(output,
                    new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom),
                    new RectF(0, 0, cropRect.width(), cropRect.height()),
                    null);
            // The full-view bitmap is no longer needed once its cropped area has been copied.
            output.recycle();
            return cropped;
        }

        @Override
        protected void onPostExecute(Bitmap output) {
            TextEditFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.hideLoading();
                // The result goes to the activity under the "text" key, and then the fragment
                // removes itself; if the fragment is gone, the result is not delivered.
                fragment.editorActivity.onBitmapEdited("text", output);
                fragment.editorActivity.removeFragment(fragment);
            }
        }
    }

    /**
     * Scans fonts off the main thread and then attaches the font adapter.
     */
    static class FontLoadTask extends ParallelAsyncTask<Void, Void, List<FontItem>> {
        private WeakReference<TextEditFragment> fragmentRef;

        public FontLoadTask(TextEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<FontItem> doInBackground(Void... voids) {
            // Scanning may be slow, so it runs here rather than in initViews.
            return FontScanner.scanFonts();
        }

        @Override
        protected void onPostExecute(List<FontItem> items) {
            TextEditFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The adapter is created only when the fragment still exists; the listener is set
                // after the adapter is attached to fontList.
                FontAdapter adapter = new FontAdapter(fragment.getContext(), items);
                fragment.fontList.setAdapter(adapter);
                adapter.setOnFontSelectedListener(fragment);
            }
        }
    }
}
