/*
 * Holds typed references to the item_tab layout's root frame and its two child views, built either
 * by inflating that layout or by binding a view already inflated from it. Both inflate overloads
 * end in bind, which looks up each required child by id and throws before building the binding if
 * one is missing.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemTabBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View viewSelected;

  @NonNull
  public final View viewUnselected;

  public ItemTabBinding(@NonNull FrameLayout rootView, @NonNull View viewSelected,
      @NonNull View viewUnselected) {
    this.rootView = rootView;
    this.viewSelected = viewSelected;
    this.viewUnselected = viewUnselected;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout's own root rather than
    // the parent, which bind needs; passing the parent still lets it supply layout params. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the absent child's id and the
    // exception names exactly that view.
    missingId: {
      id = R.id.viewSelected;
      View viewSelected = ViewBindings.findChildViewById(rootView, id);
      if (viewSelected == null) {
        break missingId;
      }

      id = R.id.viewUnselected;
      View viewUnselected = ViewBindings.findChildViewById(rootView, id);
      if (viewUnselected == null) {
        break missingId;
      }

      return new ItemTabBinding((FrameLayout) rootView, viewSelected, viewUnselected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
