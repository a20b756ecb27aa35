/*
 * Lets the user crop the editor's current bitmap inside a CropView with a dashed rectangular or
 * oval mask, and rotate or flip it first. initViews configures the crop view and hands it the
 * bitmap. Each rotate or flip click builds a new bitmap from the current one, stores it back in
 * bitmap and shows it again. saveImage asks the view to crop with this fragment as the result
 * listener, and onImageCropped passes the result to the editor activity and removes both this
 * fragment and the entry fragment it was created with.
 */
package com.jaltetix.photo.editor.fragment;

import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.crop.CropView;
import com.jaltetix.crop.config.ImageConfig;
import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.config.SaveConfig;
import com.jaltetix.crop.config.ImagePosition;
import com.jaltetix.crop.mask.MaskEffect;
import com.jaltetix.crop.mask.OvalMask;
import com.jaltetix.crop.mask.RectMask;
import com.jaltetix.crop.result.CropResultHandler;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.DensityUtil;

import java.util.HashMap;

public class CropFragment extends BaseCropFragment implements View.OnClickListener, CropResultHandler.Listener {

  /**
   * Removed together with this fragment once a crop result arrives; stays null when the fragment
   * is built through the no-arg constructor.
   */
  private ImageCropEntryFragment entryFragment;
  private CropView cropView;

  public CropFragment() {
  }

  /**
   * Mirrors by pre-scaling one axis by -1. createBitmap applies the matrix to the whole source and
   * shifts the result back into positive coordinates, so the output keeps the source's size.
   */
  private Bitmap flipBitmap(Bitmap source, boolean isHorizontal) {
    Matrix matrix = new Matrix();
    int height = source.getHeight();
    int width = source.getWidth();
    if (isHorizontal) {
      matrix.preScale(-1f, 1f);
    } else {
      matrix.preScale(1f, -1f);
    }
    return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
  }

  /**
   * A null entryFragment falls back to the no-arg constructor, which leaves entryFragment null.
   */
  public static CropFragment newInstance(ImageCropEntryFragment entryFragment) {
    if (null == entryFragment) {
      return new CropFragment();
    }
    return new CropFragment(entryFragment);
  }

  /**
   * Rotates about the origin. createBitmap sizes the output to the bounding box of the rotated
   * rectangle, so ±90 degrees swaps the sides: for example, 800x600 becomes 600x800.
   */
  private Bitmap rotateBitmap(Bitmap source, int angle) {
    Matrix matrix = new Matrix();
    int height = source.getHeight();
    int width = source.getWidth();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
  }
  /**
   * Called with the cropped bitmap because saveImage passes this fragment to crop().
   */
  @Override
  public void onImageCropped(Bitmap bitmap) {
    editorActivity.onBitmapEdited("FreeCrop", bitmap);
    editorActivity.removeFragment(this);
    editorActivity.removeFragment(entryFragment);
  }

  @Override public void onRelease() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.framgent_editor_crop;
  }

  @Override
  protected void initViews(View rootView, Bundle savedInstanceState) {
    cropView = rootView.findViewById(R.id.cropImageView);
    rootView.findViewById(R.id.iv_rect_round).setOnClickListener(this);
    rootView.findViewById(R.id.iv_rotate_left).setOnClickListener(this);
    rootView.findViewById(R.id.iv_rotate_right).setOnClickListener(this);
    rootView.findViewById(R.id.iv_flip_h).setOnClickListener(this);
    rootView.findViewById(R.id.iv_flip_v).setOnClickListener(this);
    CropConfig config = cropView.getCropConfig();
    config.setDynamicCrop(true);
    config.setDrawGrid(false);
    config.apply();
    // The config is fetched again after the first apply, so the rectangle mask is built from the
    // config with dynamic crop already switched on.
    config = cropView.getCropConfig();
    config.setCropShape(new RectMask(cropView.getCropConfig()));
    config.apply();
    ImageConfig viewConfig = cropView.getImageConfig();
    viewConfig.setInitialPosition(ImagePosition.CENTER_INSIDE);
    viewConfig.apply();

    // The dash pattern is 2dp drawn and 4dp skipped, converted to pixels for the screen density,
    // and set on the current mask's paint.
    DashPathEffect dashPathEffect = new DashPathEffect(new float[] {
        DensityUtil.dpToPx(rootView.getContext(), 2), DensityUtil.dpToPx(rootView.getContext(), 4)
    }, 0);
    cropView.getCropConfig().getCropShape().getPaint().setPathEffect(dashPathEffect);

    // post runs setImage later on the UI thread, after the freshly inflated view has been queued
    // for layout.
    cropView.post(new Runnable() {
      public void run() {
        cropView.setImage(bitmap);
      }
    });
  }

  @Override
  protected void saveImage() {
    SaveConfig.Builder builder = new SaveConfig.Builder();
    // The default SaveConfig is used, and the cropped bitmap comes back through onImageCropped.
    cropView.crop(builder.build(),CropFragment.this);
    HashMap<String, String> params = new HashMap<>();
    params.put("attr", "rect");
    Analytics.trackEvent("ImageCrop", params);
  }

  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.iv_rotate_left:
        // Rotations and flips compound, because each one starts from the bitmap left by the
        // previous click.
        bitmap = rotateBitmap(bitmap,-90);
        cropView.setImage(bitmap);
        break;
      case R.id.iv_rotate_right:
        bitmap = rotateBitmap(bitmap,90);
        cropView.setImage(bitmap);
        break;
      case R.id.iv_rect_round:
        // Toggle the crop shape between rectangle and oval
        MaskEffect maskEffect = cropView.getCropConfig().getCropShape();
        // instanceof is false for null, so a missing mask or an oval mask both switch to a
        // rectangle.
        if (maskEffect != null && maskEffect instanceof RectMask) {
          CropConfig config = cropView.getCropConfig();
          config.setCropShape(new OvalMask(cropView.getCropConfig()));
          config.apply();
        } else {
          CropConfig config = cropView.getCropConfig();
          config.setCropShape(new RectMask(cropView.getCropConfig()));
          config.apply();
        }
        break;
      case R.id.iv_flip_h:
        bitmap =  flipBitmap(bitmap,true);
        cropView.setImage(bitmap);
        break;
      case R.id.iv_flip_v:
        bitmap =  flipBitmap(bitmap,false);
        cropView.setImage(bitmap);
        break;
    }
  }

  public CropFragment(ImageCropEntryFragment entryFragment) {
    this.entryFragment = entryFragment;
  }
}
