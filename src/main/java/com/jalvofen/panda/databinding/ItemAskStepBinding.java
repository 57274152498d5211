/*
 * Inflates or wraps the item_ask_step layout and keeps its ShapeFrameLayout root along with a
 * placeholder View and a TeXView. inflate hands the tree to bind, which must find both ids before
 * the constructor runs.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;

public final class ItemAskStepBinding implements ViewBinding {
  /**
   * Its type is ShapeFrameLayout, so getRoot returns that type rather than a plain view.
   */
  @NonNull
  public final ShapeFrameLayout rootView;

  @NonNull
  public final View placeholderView;

  @NonNull
  public final TeXView webAskStep;

  public ItemAskStepBinding(@NonNull ShapeFrameLayout rootView, @NonNull View placeholderView,
      @NonNull TeXView webAskStep) {
    this.rootView = rootView;
    this.placeholderView = placeholderView;
    this.webAskStep = webAskStep;
  }

  @Override
  @NonNull
  public ShapeFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAskStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAskStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps root as the inflated view. A true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.item_ask_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAskStepBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.placeholderView;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        // placeholderView is checked first, so if both views are missing the message names it.
        break missingId;
      }

      id = R.id.webAskStep;
      TeXView webAskStep = ViewBindings.findChildViewById(rootView, id);
      if (webAskStep == null) {
        break missingId;
      }

      // The root must be a ShapeFrameLayout, or the cast throws a ClassCastException.
      return new ItemAskStepBinding((ShapeFrameLayout) rootView, placeholderView, webAskStep);
    }
    // id holds whichever lookup broke out, and the message shows its package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
