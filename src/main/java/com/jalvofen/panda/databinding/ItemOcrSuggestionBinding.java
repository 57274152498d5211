/*
 * Binds the item_ocr_suggestion layout: a ShapeRelativeLayout root with an arrow ImageView and a
 * suggestion TextView. bind resolves iv_arrow before tv_suggestion, stops at the first one missing
 * and throws a NullPointerException with that id's resource name. inflate always routes through
 * bind, so a binding made by either method has both children set.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.jalvofen.panda.R;

public final class ItemOcrSuggestionBinding implements ViewBinding {
  @NonNull
  public final ShapeRelativeLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvSuggestion;

  public ItemOcrSuggestionBinding(@NonNull ShapeRelativeLayout rootView,
      @NonNull ImageView ivArrow, @NonNull TextView tvSuggestion) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.tvSuggestion = tvSuggestion;
  }

  @Override
  @NonNull
  public ShapeRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOcrSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOcrSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent.
    // When attachToParent is true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.item_ocr_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOcrSuggestionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      // Reached only when iv_arrow was found. If tv_suggestion is then missing, id already holds
      // its value and the message names it.
      id = R.id.tv_suggestion;
      TextView tvSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestion == null) {
        break missingId;
      }

      return new ItemOcrSuggestionBinding((ShapeRelativeLayout) rootView, ivArrow, tvSuggestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
