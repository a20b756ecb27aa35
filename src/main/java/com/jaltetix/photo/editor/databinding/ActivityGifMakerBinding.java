/*
 * Declares the typed view fields of the GIF maker screen, twenty-seven in all. They include a
 * GifSurfaceView, two seek bars, a RecyclerView, a loading indicator and a row of ImpactTextView
 * menu items. The constructor stores each argument in its final field, so the fields are fixed for
 * the binding's life and a subclass decides which view goes where.
 */
package com.jaltetix.photo.editor.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.gif.GifSurfaceView;
import com.jaltetix.photo.editor.img.view.ImpactTextView;
import com.wang.avi.AVLoadingIndicatorView;

public abstract class ActivityGifMakerBinding extends ViewDataBinding {

  public final AVLoadingIndicatorView avLoadingIndicator;

  public final FrameLayout flContainer;

  public final GifSurfaceView gifSurfaceView;

  public final ImageView ivBack;

  public final ImageView ivPlay;

  public final ImageView ivSave;

  /**
   * Despite the ll prefix, llAdjust and the other ll menu fields are typed ImpactTextView; only
   * llBottom, llPicSeek and llSpeedSeek are LinearLayout.
   */
  public final ImpactTextView llAdjust;

  public final LinearLayout llBottom;

  public final ImpactTextView llCrop;

  public final ImpactTextView llDraw;

  public final ImpactTextView llFilter;

  public final ImpactTextView llFocus;

  public final ImpactTextView llManage;

  public final ImpactTextView llMosaic;

  public final LinearLayout llPicSeek;

  public final ImpactTextView llSpeed;

  public final LinearLayout llSpeedSeek;

  public final ImpactTextView llSticker;

  public final ImpactTextView llText;

  public final HorizontalScrollView mainMenu;

  public final RecyclerView rvManager;

  /**
   * sbPic is a plain SeekBar while sbSpeed is an AppCompatSeekBar, so code that handles both
   * should go through the SeekBar type.
   */
  public final SeekBar sbPic;

  public final AppCompatSeekBar sbSpeed;

  public final ImpactTextView tvCurSpeed;

  public final ImpactTextView tvPicProgress;

  public final ImpactTextView tvPicSize;

  public final ImpactTextView tvTitle;

  /**
   * Parameters run in the same alphabetical order as the fields. Many share the ImpactTextView
   * type, so a caller that swaps two of them still compiles but wires the wrong view.
   */
  protected ActivityGifMakerBinding(Object _bindingComponent, View _root, int _localFieldCount,
    AVLoadingIndicatorView avLoadingIndicator, FrameLayout flContainer,
    GifSurfaceView gifSurfaceView, ImageView ivBack, ImageView ivPlay, ImageView ivSave,
    ImpactTextView llAdjust, LinearLayout llBottom, ImpactTextView llCrop, ImpactTextView llDraw,
    ImpactTextView llFilter, ImpactTextView llFocus, ImpactTextView llManage,
    ImpactTextView llMosaic, LinearLayout llPicSeek, ImpactTextView llSpeed,
    LinearLayout llSpeedSeek, ImpactTextView llSticker, ImpactTextView llText,
    HorizontalScrollView mainMenu, RecyclerView rvManager, SeekBar sbPic, AppCompatSeekBar sbSpeed,
    ImpactTextView tvCurSpeed, ImpactTextView tvPicProgress, ImpactTextView tvPicSize,
    ImpactTextView tvTitle) {
    // _localFieldCount goes to ViewDataBinding, which sizes its observable-field tracking from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.avLoadingIndicator = avLoadingIndicator;
    this.flContainer = flContainer;
    this.gifSurfaceView = gifSurfaceView;
    this.ivBack = ivBack;
    this.ivPlay = ivPlay;
    this.ivSave = ivSave;
    this.llAdjust = llAdjust;
    this.llBottom = llBottom;
    this.llCrop = llCrop;
    this.llDraw = llDraw;
    this.llFilter = llFilter;
    this.llFocus = llFocus;
    this.llManage = llManage;
    this.llMosaic = llMosaic;
    this.llPicSeek = llPicSeek;
    this.llSpeed = llSpeed;
    this.llSpeedSeek = llSpeedSeek;
    this.llSticker = llSticker;
    this.llText = llText;
    this.mainMenu = mainMenu;
    this.rvManager = rvManager;
    this.sbPic = sbPic;
    this.sbSpeed = sbSpeed;
    this.tvCurSpeed = tvCurSpeed;
    this.tvPicProgress = tvPicProgress;
    this.tvPicSize = tvPicSize;
    this.tvTitle = tvTitle;
  }
}
