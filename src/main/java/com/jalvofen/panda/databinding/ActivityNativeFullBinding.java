/*
 * Wraps the views of the activity_native_full layout. inflate builds the tree without attaching
 * it, adds it to a parent only when asked, and hands the root to bind. bind looks up the close
 * icon, the native-template view and the close view by id, and throws with the name of the first
 * id it cannot find. The root ConstraintLayout is stored twice, as root and as layoutMain.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.jalvofen.panda.R;

/**
 * Binding class for the {@code activity_native_full} layout.
 */
public final class ActivityNativeFullBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final TemplateView template;

  @NonNull
  public final View viewClose;

  public ActivityNativeFullBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView ivClose, @NonNull ConstraintLayout layoutMain,
      @NonNull TemplateView template, @NonNull View viewClose) {
    this.root = root;
    this.ivClose = ivClose;
    this.layoutMain = layoutMain;
    this.template = template;
    this.viewClose = viewClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityNativeFullBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and nothing attached, so the root view gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps root as the layout's own root
    // rather than parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_native_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ActivityNativeFullBinding.bind(root);
  }

  @NonNull
  public static ActivityNativeFullBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves this block, id names the
    // first view found missing; a layout without the template view ends here with id equal to
    // R.id.template.
    missingId: {
      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // layoutMain is the root view itself, so it needs no lookup and the same object fills both
      // root and layoutMain.
      ConstraintLayout layoutMain = (ConstraintLayout) rootView;

      id = R.id.template;
      TemplateView template = ViewBindings.findChildViewById(rootView, id);
      if (template == null) {
        break missingId;
      }

      id = R.id.viewClose;
      View viewClose = ViewBindings.findChildViewById(rootView, id);
      if (viewClose == null) {
        break missingId;
      }

      return new ActivityNativeFullBinding((ConstraintLayout) rootView, ivClose, layoutMain,
          template, viewClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
