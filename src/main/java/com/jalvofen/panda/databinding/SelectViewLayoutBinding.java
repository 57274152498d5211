/*
 * Binds a layout whose FrameLayout root holds two TextViews and an ImageView. inflate loads the
 * layout and calls bind, which looks up those three children by ID and treats the root itself as
 * the select view. A child that cannot be found ends the lookups and raises a NullPointerException
 * naming its ID.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class SelectViewLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView realSelectedView;

  @NonNull
  public final FrameLayout selectView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView topLeftView;

  public SelectViewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView realSelectedView, @NonNull FrameLayout selectView,
      @NonNull TextView textView, @NonNull ImageView topLeftView) {
    this.rootView = rootView;
    this.realSelectedView = realSelectedView;
    this.selectView = selectView;
    this.textView = textView;
    this.topLeftView = topLeftView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only sets layout parameters. addView below requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.select_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.realSelectedView;
      TextView realSelectedView = ViewBindings.findChildViewById(rootView, id);
      if (realSelectedView == null) {
        break missingId;
      }

      // The select view is the root, so it is cast instead of searched for and cannot be missing.
      // The holder ends up with the same object in both rootView and selectView.
      FrameLayout selectView = (FrameLayout) rootView;

      // If realSelectedView resolves but textView does not, the break leaves id at R.id.textView.
      // The message then names textView, and topLeftView is never searched.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.topLeftView;
      ImageView topLeftView = ViewBindings.findChildViewById(rootView, id);
      if (topLeftView == null) {
        break missingId;
      }

      return new SelectViewLayoutBinding((FrameLayout) rootView, realSelectedView, selectView,
          textView, topLeftView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
