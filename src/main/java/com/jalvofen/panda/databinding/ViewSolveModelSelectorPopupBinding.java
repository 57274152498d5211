/*
 * Binds view_solve_model_selector_popup, whose FrameLayout root is exposed twice, as rootView and
 * as modelSelectorOverlay, together with a ShapeLinearLayout card and a LinearLayout content view
 * found by id. The inflate overloads delegate to bind, which checks the card first and the content
 * second and throws naming the first one missing.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ViewSolveModelSelectorPopupBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ShapeLinearLayout modelSelectorCard;

  @NonNull
  public final LinearLayout modelSelectorContent;

  @NonNull
  public final FrameLayout modelSelectorOverlay;

  public ViewSolveModelSelectorPopupBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeLinearLayout modelSelectorCard, @NonNull LinearLayout modelSelectorContent,
      @NonNull FrameLayout modelSelectorOverlay) {
    this.rootView = rootView;
    this.modelSelectorCard = modelSelectorCard;
    this.modelSelectorContent = modelSelectorContent;
    this.modelSelectorOverlay = modelSelectorOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSolveModelSelectorPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSolveModelSelectorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is done by addView below, so bind gets
    // the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.view_solve_model_selector_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSolveModelSelectorPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.modelSelectorCard;
      ShapeLinearLayout modelSelectorCard = ViewBindings.findChildViewById(rootView, id);
      if (modelSelectorCard == null) {
        break missingId;
      }

      id = R.id.modelSelectorContent;
      LinearLayout modelSelectorContent = ViewBindings.findChildViewById(rootView, id);
      if (modelSelectorContent == null) {
        break missingId;
      }

      // The root is cast instead of looked up because findChildViewById searches only below the
      // root. A root of another type throws ClassCastException here, after both lookups have
      // passed.
      FrameLayout modelSelectorOverlay = (FrameLayout) rootView;

      return new ViewSolveModelSelectorPopupBinding((FrameLayout) rootView, modelSelectorCard,
          modelSelectorContent, modelSelectorOverlay);
    }
    // id still holds the value of the failed lookup, which is turned into a resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
