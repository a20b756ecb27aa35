/*
 * Lets the user paint over the editor's bitmap with image, color or eraser brushes on a GL surface
 * layered above a zoomable image view. initViews wires up the brush list and the size and color
 * seek bars, and starts with an image brush. The color bar maps its position through a gradient to
 * a pen color. saveImage captures the strokes and hands them to DrawSaveTask, which composites
 * them over the image as displayed, trims transparent edges on a background thread and passes the
 * result to the editor activity.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.adapter.BrushAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.draw.PenDrawGLSurfaceView;
import com.jaltetix.photo.editor.img.draw.TransparentEdgeCropper;
import com.jaltetix.photo.editor.img.view.CropImageView;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;
import com.jaltetix.photo.editor.img.view.ColorGradient;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.lang.ref.WeakReference;

public class DrawFragment extends BaseCropFragment
    implements SeekBar.OnSeekBarChangeListener, BrushAdapter.BrushSelectListener {
  private PenDrawGLSurfaceView penView;
  private TextView progressText;
  private ImageViewTouch imageView;
  /**
   * Brush size range in pixels, set in initViews to 8dp and 40dp.
   */
  private int brushMinSize;
  private int brushMaxSize;
  private View colorPickerLayout;
  private SeekBar sizeSeekBar;
  private SeekBar colorSeekBar;
  private View colorPreview;
  /**
   * Last color picked on the color bar; applied again whenever the color brush is chosen.
   */
  private int selectedColor;
  /**
   * Keeps the fragment only through a weak reference, so a pending save does not hold a closed
   * fragment. The image matrix and view size are read on the UI thread in onPreExecute for later
   * use in the background.
   */
  static class DrawSaveTask extends ParallelAsyncTask<Bitmap, Void, Bitmap> {

    private WeakReference<DrawFragment> fragmentRef;
    Matrix imageMatrix;
    int viewWidth;
    int viewHeight;

    public DrawSaveTask(DrawFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override protected void onPreExecute() {
      DrawFragment fragment = fragmentRef.get();
      if (null != fragment) {
        imageMatrix = fragment.imageView.getImageViewMatrix();
        viewWidth = fragment.imageView.getWidth();
        viewHeight = fragment.imageView.getHeight();
      }
    }

    @Override protected Bitmap doInBackground(Bitmap... params) {
      DrawFragment fragment = fragmentRef.get();
      // The canvas has the view's size, so the image is drawn with its on-screen matrix and the
      // strokes are drawn unscaled at the origin on top of it.
      Bitmap result = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      if (null != fragment) {
        canvas.drawBitmap(fragment.bitmap, imageMatrix, null);
      }
      canvas.drawBitmap(params[0], 0, 0, null);
      // The area that neither the image nor any stroke covers stays transparent and is trimmed
      // away here.
      Bitmap cropped = TransparentEdgeCropper.cropTransparent(result);
      // The stroke bitmap and the composite are recycled once cropped has been produced.
      params[0].recycle();
      result.recycle();
      return cropped;
    }

    @Override protected void onPostExecute(Bitmap result) {
      DrawFragment fragment = fragmentRef.get();
      if (null != fragment) {
        fragment.hideLoading();
        fragment.editorActivity.onBitmapEdited("draw", result);
        fragment.editorActivity.removeFragment(fragment);
      }
    }
  }

  private ColorGradient gradient;

  RecyclerView brushList;
  BrushAdapter brushAdapter;

  /**
   * Uses the gradient palette as the bar's progress drawable. The shader factory rebuilds the
   * LinearGradient at the drawable's current size, so the colors span the whole bar diagonally
   * from its top-left to its bottom-right corner.
   */
  private void setupColorSeekBar() {
    gradient = new ColorGradient();
    PaintDrawable colorPalette = new PaintDrawable();
    ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
      @Override public Shader resize(int width, int height) {
        return new LinearGradient(0, 0, width, height, gradient.PALETTE_COLORS,
            gradient.PALETTE_POSITIONS, Shader.TileMode.REPEAT);
      }
    };
    colorPalette.setShape(new RectShape());
    colorPalette.setCornerRadius(10);
    colorPalette.setShaderFactory(shaderFactory);

    colorSeekBar.setProgressDrawable(colorPalette);

    colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Divides progress by the bar's maximum to get a position from 0 to 1: for example, 50 of
        // 100 gives 0.5, which picks the gradient's middle color.
        float normalizedProgress = (float) progress / colorSeekBar.getMax();
        selectedColor = gradient.colorAt(normalizedProgress);
        colorPreview.setBackgroundColor(selectedColor);
        penView.setPenColor(selectedColor);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  public static DrawFragment newInstance() {
    return new DrawFragment();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    trackPageStart("ImageDrawFragment");
  }

  @Override protected int getLayoutId() {
    return R.layout.framgent_editor_draw;
  }

  /**
   * Closes popupWindow if it is still showing when the fragment detaches.
   */
  @Override public void onDetach() {
    super.onDetach();
    if (null != popupWindow && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  /**
   * The GL surface pauses and resumes with the fragment. The null check covers calls made before
   * initViews has assigned penView.
   */
  @Override public void onPause() {
    super.onPause();
    if (null != penView) penView.onPause();
  }

  /**
   * The color picker is visible only for the color brush. The brush image path is passed on for
   * every brush type, including the eraser.
   */
  @Override public void onBrushSelected(int index, boolean eraser, boolean colorBrush, String path) {
    if (eraser) {
      colorPickerLayout.setVisibility(View.INVISIBLE);
      penView.useEraser();
    } else if (colorBrush) {
      penView.useColorBrush();
      penView.setPenColor(selectedColor);
      colorPickerLayout.setVisibility(View.VISIBLE);
    } else {
      penView.useImageBrush();
      colorPickerLayout.setVisibility(View.INVISIBLE);
    }
    penView.setBrushImagePath(path);
  }

  @Override public void onResume() {
    super.onResume();
    if (null != penView) penView.onResume();
  }

  @Override
  protected void initViews(View rootView, Bundle savedInstanceState) {
    trackPageEnd("ImageDrawFragment");
    brushList = rootView.findViewById(R.id.recyclerview);
    LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
    layoutmanager.setOrientation(RecyclerView.HORIZONTAL);
    brushList.setLayoutManager(layoutmanager);
    brushAdapter = new BrushAdapter(getContext(), this);
    brushList.setAdapter(brushAdapter);
    imageView = rootView.findViewById(R.id.imageView);
    imageView.setDisplayType(CropImageView.DisplayType.FIT_IF_BIGGER);
    penView = rootView.findViewById(R.id.mosaic_surfaceView);
    colorPickerLayout = rootView.findViewById(R.id.ll_color_picker);
    sizeSeekBar = rootView.findViewById(R.id.seekBar);
    colorSeekBar = rootView.findViewById(R.id.seekBar_color);
    sizeSeekBar.setOnSeekBarChangeListener(this);
    progressText = rootView.findViewById(R.id.tv_progress);
    colorPreview = rootView.findViewById(R.id.tv_color);
    imageView.setImageBitmap(bitmap);
    // The base unit is 16dp in pixels. At density 2, for example, scale is 32, the minimum is 16,
    // the maximum is 80 and the default is 16 + 64 * 0.5 = 48.
    float scale = DensityUtil.dpToPx(getContext(), 16);
    brushMinSize = (int) (scale * 0.5f);
    brushMaxSize = (int) (scale * 2.5f);

    penView.setMinPenSize(brushMinSize);
    int defaultBrushSize = (int) (brushMinSize + (brushMaxSize - brushMinSize) * 0.5f);
    penView.setBrushSize(defaultBrushSize);

    setupColorSeekBar();

    // Set default color (e.g., middle of the gradient)
    colorSeekBar.setProgress(50); // Sets the SeekBar thumb to the middle
    colorPickerLayout.setVisibility(View.INVISIBLE);

    // Starts on an image brush, which is why the color picker is hidden just above.
    penView.useImageBrush();
    penView.setBrushImagePath("drawRes/paintBrush/fruit.png");
  }

  @Override protected void saveImage() {
    showLoading();
    Analytics.trackEvent("ApplyDraw");
    // The strokes arrive as a bitmap in the callback, which starts the compositing task. The
    // loading indicator is hidden in onPostExecute.
    penView.captureDrawing(bmp -> new DrawSaveTask(DrawFragment.this).execute(bmp));
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Maps progress from 0 to 100 linearly onto the size range. The 1f forces float math, so
    // progress / 100 is not truncated to 0. For example, 25 with a range of 16 to 80 gives 16 + 64
    // * 0.25 = 32.
    int currentSize = (int) (brushMinSize + (brushMaxSize - brushMinSize) * 1f * progress / 100);
    penView.setBrushSize(currentSize);
    progressText.setText(String.format("%d", progress));
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {

  }
}
