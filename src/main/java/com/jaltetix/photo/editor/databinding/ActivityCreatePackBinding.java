/*
 * Declares the typed view fields for the create-pack screen: a button, two text inputs, their two
 * input layouts and a toolbar, each set once by the constructor.
 */
package com.jaltetix.photo.editor.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityCreatePackBinding extends ViewDataBinding {

  public final MaterialButton btnCreate;

  public final TextInputEditText etCreator;

  public final TextInputEditText etName;

  public final TextInputLayout tilTitle;

  public final TextInputLayout tilUrl;

  public final Toolbar toolbar;

  /**
   * A subclass passes the views in this parameter order; swapping two views of the same type, such
   * as etCreator and etName, would compile yet bind the wrong view.
   */
  protected ActivityCreatePackBinding(Object _bindingComponent, View _root, int _localFieldCount,
    MaterialButton btnCreate, TextInputEditText etCreator, TextInputEditText etName,
    TextInputLayout tilTitle, TextInputLayout tilUrl, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCreate = btnCreate;
    this.etCreator = etCreator;
    this.etName = etName;
    this.tilTitle = tilTitle;
    this.tilUrl = tilUrl;
    this.toolbar = toolbar;
  }
}
