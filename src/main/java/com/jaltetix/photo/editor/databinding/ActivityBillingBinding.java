package com.jaltetix.photo.editor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jaltetix.photo.editor.img.sticker.billing.video.VideoPlayerView;

/**
 * Holds the views of activity_billing that have ids, under the names BillingActivity uses. Each
 * field is final and assigned once, from views cast by the subclass.
 */
public abstract class ActivityBillingBinding extends ViewDataBinding {

  // iv_arrow, the animated arrow hint
  public final ImageView hintView;

  // iv_close
  public final ImageView closeButton;

  // iv_cover
  public final ImageView coverImage;

  public final LinearLayout llFeatures;

  // ll_yearly: the yearly row is the subscribe button
  public final LinearLayout subscribeButton;

  public final TextView tvAdFree;

  public final TextView tvBillingDesc;

  public final TextView tvYearDesc;

  public final TextView tvYearTitle;

  public final VideoPlayerView videoView;

  /**
   * Parameters are in alphabetical order of the layout ids, so callers must pass views in this
   * order rather than layout order.
   */
  protected ActivityBillingBinding(Object _bindingComponent, View _root, int _localFieldCount,
    ImageView ivArrow, ImageView ivClose, ImageView ivCover, LinearLayout llFeatures,
    LinearLayout llYearly, TextView tvAdFree, TextView tvBillingDesc, TextView tvYearDesc,
    TextView tvYearTitle, VideoPlayerView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hintView = ivArrow;
    this.closeButton = ivClose;
    this.coverImage = ivCover;
    this.llFeatures = llFeatures;
    this.subscribeButton = llYearly;
    this.tvAdFree = tvAdFree;
    this.tvBillingDesc = tvBillingDesc;
    this.tvYearDesc = tvYearDesc;
    this.tvYearTitle = tvYearTitle;
    this.videoView = videoView;
  }
}
