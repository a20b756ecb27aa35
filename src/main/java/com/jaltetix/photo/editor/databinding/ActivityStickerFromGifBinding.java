/*
 * Declares the single typed view field of the sticker-from-GIF screen, a FrameLayout container set
 * once by the constructor and never reassigned.
 */
package com.jaltetix.photo.editor.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityStickerFromGifBinding extends ViewDataBinding {

  public final FrameLayout flContainer;

  protected ActivityStickerFromGifBinding(Object _bindingComponent, View _root,
    int _localFieldCount, FrameLayout flContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
  }
}
