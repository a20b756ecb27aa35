/*
 * Declares the typed view fields of the trim-video screen, a FrameLayout container and a
 * VideoTrimView. The constructor sets each once, and a subclass chooses which view fills each
 * parameter.
 */
package com.jaltetix.photo.editor.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.jaltetix.photo.editor.gif.trim.VideoTrimView;

public abstract class ActivityTrimVideoBinding extends ViewDataBinding {

  public final FrameLayout flContainer;

  public final VideoTrimView videoTrimView;

  protected ActivityTrimVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
    FrameLayout flContainer, VideoTrimView videoTrimView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
    this.videoTrimView = videoTrimView;
  }
}
