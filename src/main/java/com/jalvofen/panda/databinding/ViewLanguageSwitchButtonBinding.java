/*
 * Binds a language switch button whose ShapeConstraintLayout root is itself the button, with an
 * icon and a label inside it. inflate creates the tree and passes its root to bind. bind casts
 * that root twice, once as btnLanguageSwitch and once as rootView, then finds the two children by
 * ID. Both fields therefore refer to the same object, so listeners or styling set through either
 * one act on a single view.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public final class ViewLanguageSwitchButtonBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout btnLanguageSwitch;

  @NonNull
  public final AppCompatImageView ivLanguageIcon;

  @NonNull
  public final AppCompatTextView tvLanguageText;

  public ViewLanguageSwitchButtonBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeConstraintLayout btnLanguageSwitch, @NonNull AppCompatImageView ivLanguageIcon,
      @NonNull AppCompatTextView tvLanguageText) {
    this.rootView = rootView;
    this.btnLanguageSwitch = btnLanguageSwitch;
    this.ivLanguageIcon = ivLanguageIcon;
    this.tvLanguageText = tvLanguageText;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    // Returns the same instance as btnLanguageSwitch.
    return rootView;
  }

  @NonNull
  public static ViewLanguageSwitchButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLanguageSwitchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_language_switch_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLanguageSwitchButtonBinding bind(@NonNull View rootView) {
    // The root view itself is the language switch button.
    ShapeConstraintLayout btnLanguageSwitch = (ShapeConstraintLayout) rootView;

    // The root is cast before the ID checks, so a root of any other class fails with
    // ClassCastException even when both children exist. Only the icon and text lookups can produce
    // the missing-ID exception below.
    int id;
    missingId: {
      id = R.id.ivLanguageIcon;
      AppCompatImageView ivLanguageIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLanguageIcon == null) {
        break missingId;
      }

      id = R.id.tvLanguageText;
      AppCompatTextView tvLanguageText = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageText == null) {
        break missingId;
      }

      return new ViewLanguageSwitchButtonBinding((ShapeConstraintLayout) rootView,
          btnLanguageSwitch, ivLanguageIcon, tvLanguageText);
    }
    // For example, with the icon present and the label absent, id still holds R.id.tvLanguageText,
    // and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
