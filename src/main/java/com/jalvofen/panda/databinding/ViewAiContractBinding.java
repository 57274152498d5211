/*
 * Binds the view_ai_contract layout, a FrameLayout root with a PriceContrastView and a
 * ShapeTextView saveBanner as children. The two inflate methods and bind follow one path: inflate
 * detached, attach by hand if asked, then look up both children and either return the holder or
 * throw naming the first one absent.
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

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.PriceContrastView;

public final class ViewAiContractBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PriceContrastView priceContrastView;

  @NonNull
  public final ShapeTextView saveBanner;

  public ViewAiContractBinding(@NonNull FrameLayout rootView,
      @NonNull PriceContrastView priceContrastView, @NonNull ShapeTextView saveBanner) {
    this.rootView = rootView;
    this.priceContrastView = priceContrastView;
    this.saveBanner = saveBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAiContractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAiContractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater apply the parent's layout params to
    // the root without adding it, and keeps the returned view the layout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.view_ai_contract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAiContractBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.priceContrastView;
      // findChildViewById returns the view cast to the declared type at this assignment, so a view
      // with this id of another class fails with ClassCastException here rather than at the null
      // check.
      PriceContrastView priceContrastView = ViewBindings.findChildViewById(rootView, id);
      if (priceContrastView == null) {
        break missingId;
      }

      id = R.id.saveBanner;
      ShapeTextView saveBanner = ViewBindings.findChildViewById(rootView, id);
      if (saveBanner == null) {
        break missingId;
      }

      return new ViewAiContractBinding((FrameLayout) rootView, priceContrastView, saveBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
