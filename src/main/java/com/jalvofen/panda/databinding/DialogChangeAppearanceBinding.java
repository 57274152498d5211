/*
 * Gives typed access to the appearance dialog's root LinearLayout, its three option labels (auto,
 * dark, light) and its close image. It can be built by inflating the layout or by binding an
 * existing root. bind checks the four views in a fixed order and throws as soon as one is missing,
 * so callers can use every field without a null check.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

/**
 * View binding for dialog_change_appearance (the appearance (light/dark/auto) picker).
 */
public final class DialogChangeAppearanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtAuto;

  @NonNull
  public final TextView txtDark;

  @NonNull
  public final TextView txtLight;

  @NonNull
  public final ImageView viewClose;

  /**
   * Reached only from bind, after all four views have been found.
   */
  private DialogChangeAppearanceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtAuto,
      @NonNull TextView txtDark,
      @NonNull TextView txtLight,
      @NonNull ImageView viewClose) {
    this.rootView = rootView;
    this.txtAuto = txtAuto;
    this.txtDark = txtDark;
    this.txtLight = txtLight;
    this.viewClose = viewClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeAppearanceBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false gives a standalone root that the caller places, for example
    // as a dialog's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeAppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params during inflation; attaching happens
    // separately so bind sees the root either way.
    View root = inflater.inflate(R.layout.dialog_change_appearance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeAppearanceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go txtAuto, txtDark, txtLight, viewClose; id always holds the one being searched, so
    // when txtDark is missing the error names txtDark and the later two are skipped.
    missingId: {
      id = R.id.txtAuto;
      TextView txtAuto = ViewBindings.findChildViewById(rootView, id);
      if (txtAuto == null) {
        break missingId;
      }

      id = R.id.txtDark;
      TextView txtDark = ViewBindings.findChildViewById(rootView, id);
      if (txtDark == null) {
        break missingId;
      }

      id = R.id.txtLight;
      TextView txtLight = ViewBindings.findChildViewById(rootView, id);
      if (txtLight == null) {
        break missingId;
      }

      id = R.id.viewClose;
      ImageView viewClose = ViewBindings.findChildViewById(rootView, id);
      if (viewClose == null) {
        break missingId;
      }

      // Throws ClassCastException instead of returning if the root view is not a LinearLayout.
      return new DialogChangeAppearanceBinding((LinearLayout) rootView, txtAuto, txtDark, txtLight, viewClose);
    }
    // The resource name makes the failure readable, for example naming viewClose instead of
    // printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
