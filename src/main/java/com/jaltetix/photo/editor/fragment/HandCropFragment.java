/*
 * Freehand crop screen: the user traces a path on a HandCropImageView, which calls back into this
 * fragment when a crop is made. A dialog then previews the cut bitmap, and on confirmation it
 * passes that bitmap to the host activity and removes both this fragment and the entry fragment
 * that opened it. Rotate and flip buttons replace the held bitmap with a transformed copy and
 * redisplay it, so each transform builds on the last. The first time the screen is opened, a demo
 * dialog appears, and a flag in shared preferences stops it from showing again.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.crop.view.CropWindow;
import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.view.CropImageView;
import com.jaltetix.photo.editor.img.view.HandCropDemoView;
import com.jaltetix.photo.editor.img.view.HandCropImageView;
import com.jaltetix.photo.editor.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class HandCropFragment extends BaseCropFragment
        implements View.OnClickListener, CropWindow.Listener, HandCropImageView.OnCropListener {

  /**
   * Entry screen that is also removed when a crop is confirmed; null when the fragment is built
   * through the no-arg constructor.
   */
  private ImageCropEntryFragment previous;
  private HandCropImageView cropImageView;

  public HandCropFragment() {
  }

  /**
   * The framework recreates fragments with the no-arg constructor, which leaves previous null in
   * that case.
   */
  public HandCropFragment(ImageCropEntryFragment previous) {
    this.previous = previous;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.framgent_hand_crop;
  }

  /**
   * A null argument selects the no-arg constructor; otherwise the entry fragment is kept for
   * removal later.
   */
  public static HandCropFragment newInstance(ImageCropEntryFragment previous) {
    if (previous == null) {
      return new HandCropFragment();
    }
    return new HandCropFragment(previous);
  }

  @Override
  protected void initViews(View v, Bundle savedInstanceState) {
    trackPageEnd("HandCropFragment");
    cropImageView = v.findViewById(R.id.cropImageView);
    v.findViewById(R.id.iv_rotate_left).setOnClickListener(this);
    v.findViewById(R.id.iv_rotate_right).setOnClickListener(this);
    v.findViewById(R.id.iv_flip_h).setOnClickListener(this);
    v.findViewById(R.id.iv_flip_v).setOnClickListener(this);

    cropImageView.setDisplayType(CropImageView.DisplayType.FIT_IF_BIGGER);
    // Shows the image passed in through setBitmap, so that call has to happen before the view is
    // created.
    cropImageView.setImageBitmap(bitmap);
    cropImageView.setListener(this);

    // The demo dialog is shown only while handCropDemo is false in the pre_alpha_camera
    // preferences.
    SharedPreferences sharedPreferences =
        StickerApp.getInstance().getSharedPreferences("pre_alpha_camera", Context.MODE_PRIVATE);
    if (!sharedPreferences.getBoolean("handCropDemo", false)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(editorActivity);
      builder.setCancelable(false);
      builder.setView(R.layout.dialog_hand_crop_demo);
      AlertDialog dialog = builder.create();
      dialog.show();
      // These lookups come after show(), once the dialog's content view has been installed.
      Button button = dialog.findViewById(R.id.bt_ok);
      HandCropDemoView demoView = dialog.findViewById(R.id.pathView);
      View grassView = dialog.findViewById(R.id.iv_grass);
      View chessView = dialog.findViewById(R.id.chessView);
      // When the demo path animation ends, the grass image and the path are hidden and the chess
      // view is revealed.
      demoView.setListener(new HandCropDemoView.OnFinishedListener() {
        @Override
        public void onFinished() {
          grassView.setVisibility(View.INVISIBLE);
          demoView.setVisibility(View.INVISIBLE);
          chessView.setVisibility(View.VISIBLE);
        }
      });
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      // The flag is written right after the dialog is shown, so the demo does not come back even
      // if OK is never tapped; commit writes it synchronously.
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("handCropDemo", true);
      editor.commit();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    trackPageStart("HandCropFragment");
  }

  @Override
  protected void saveImage() {
    // A null result means no crop is available, so a toast asks the user to draw a path. Otherwise
    // the cropped image replaces the displayed one, which allows a further crop, and an analytics
    // event is sent.
    Bitmap resultBit = cropImageView.getCroppedBitmap();
    if (resultBit != null) {
      cropImageView.setImageBitmap(resultBit);
      Map<String, String> params = new HashMap<>();
      params.put("attr", "hand");
      Analytics.trackEvent("ImageCrop", params);
    } else {
      ToastHelper.showToast(getContext(), "try to draw a path to crop");
    }
  }

  @Override
  public void onCropCancel() {
  }

  @Override
  public void onClick(View view) {
    Bitmap resultBit;
    switch (view.getId()) {
      case R.id.iv_rotate_left:
        // The bitmap field is updated as well as the view, so the next rotate or flip starts from
        // this result.
        resultBit = rotateBitmap(bitmap, -90);
        bitmap = resultBit;
        cropImageView.setImageBitmap(resultBit);
        break;

      case R.id.iv_rotate_right:
        resultBit = rotateBitmap(bitmap, 90);
        bitmap = resultBit;
        cropImageView.setImageBitmap(resultBit);
        break;

      case R.id.iv_flip_h:
        resultBit = flipBitmap(bitmap, true);
        bitmap = resultBit;
        cropImageView.setImageBitmap(resultBit);
        break;

      case R.id.iv_flip_v:
        resultBit = flipBitmap(bitmap, false);
        bitmap = resultBit;
        cropImageView.setImageBitmap(resultBit);
        break;
    }
  }

  private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
    Matrix matrix = new Matrix();
    // The call passes the full source size. A 400x300 source gives a 300x400 result after a 90
    // degree turn.
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }


  private Bitmap flipBitmap(Bitmap bitmap, boolean horizontal) {
    Matrix matrix = new Matrix();
    // The whole source is mirrored and the size is kept.
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    if (horizontal) {
      // A negative scale mirrors the image about one axis, and createBitmap moves the result back
      // into positive coordinates.
      matrix.preScale(-1, 1);
    } else {
      matrix.preScale(1, -1);
    }
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }

  @Override
  public void onCropClick() {

    try {
      // If building the cropped bitmap throws IllegalArgumentException, the drawn path is cleared
      // with reset so the user can draw again.
      showConfirmDialog(cropImageView.getCroppedBitmap());
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      cropImageView.reset();
    }
  }


  /**
   * The bitmap parameter hides the bitmap field, so the dialog previews and delivers the cropped
   * image, not the source.
   */
  @Override
  public void showConfirmDialog(final Bitmap bitmap) {
    AlertDialog.Builder builder = new AlertDialog.Builder(editorActivity);
    ImageView cropIv = new ImageView(editorActivity);
    cropIv.setImageBitmap(bitmap);
    builder.setTitle(R.string.hand_crop_dialog_title);
    builder.setView(cropIv);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The result is handed to the activity before this fragment and the entry fragment are
        // removed.
        editorActivity.onBitmapEdited("HandCrop", bitmap);
        editorActivity.removeFragment(HandCropFragment.this);
        editorActivity.removeFragment(previous);
      }
    });
    builder.setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Reset clears the drawn path and keeps the current image, so the user can trace a new
        // one.
        cropImageView.reset();
      }
    });
    builder.create().show();
  }
}
