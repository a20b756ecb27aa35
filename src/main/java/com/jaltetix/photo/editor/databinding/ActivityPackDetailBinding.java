/*
 * Abstract holder of the pack detail screen's views. A subclass passes the inflated root and its
 * views to the protected constructor. The constructor hands the binding component, root and local
 * field count on to ViewDataBinding, then stores each view in the public field of the same name.
 */
package com.jaltetix.photo.editor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.jaltetix.photo.editor.ad.view.NativeBannerLayout;

/**
 * Holds the views of activity_pack_detail that have ids. Each field is final and assigned once,
 * from views cast by the subclass.
 */
public abstract class ActivityPackDetailBinding extends ViewDataBinding {

  public final NativeBannerLayout adBannerView;

  public final MaterialButton btnAdd;

  public final TextView creatorTextView;

  public final ImageView ivTray;

  public final ImageView ivVip;

  public final TextView nameTextView;

  public final RecyclerView recyclerview;

  public final ImageView stickerPackAnimationIndicator;

  public final Toolbar toolbar;

  /**
   * Views arrive in alphabetical order of their names, not layout order. ivTray and ivVip are both
   * ImageViews and creatorTextView and nameTextView both TextViews, so passing either pair swapped
   * still compiles but binds the wrong view.
   */
  protected ActivityPackDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
    NativeBannerLayout adBannerView, MaterialButton btnAdd, TextView creatorTextView,
    ImageView ivTray, ImageView ivVip, TextView nameTextView, RecyclerView recyclerview,
    ImageView stickerPackAnimationIndicator, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBannerView = adBannerView;
    this.btnAdd = btnAdd;
    this.creatorTextView = creatorTextView;
    this.ivTray = ivTray;
    this.ivVip = ivVip;
    this.nameTextView = nameTextView;
    this.recyclerview = recyclerview;
    this.stickerPackAnimationIndicator = stickerPackAnimationIndicator;
    this.toolbar = toolbar;
  }
}
