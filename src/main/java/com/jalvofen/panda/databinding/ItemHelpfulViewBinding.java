/*
 * Binds the item_helpful_view layout: a ConstraintLayout root with two image views and one text
 * view. bind looks up ivNo, ivYes and tvArtQuestionNumber in that order and builds the binding
 * only when all three are present. Otherwise it throws a NullPointerException carrying the
 * resource name of the first missing id. Both inflate overloads end in bind, so they share the
 * same checks.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemHelpfulViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivNo;

  @NonNull
  public final AppCompatImageView ivYes;

  @NonNull
  public final AppCompatTextView tvArtQuestionNumber;

  public ItemHelpfulViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivNo, @NonNull AppCompatImageView ivYes,
      @NonNull AppCompatTextView tvArtQuestionNumber) {
    this.rootView = rootView;
    this.ivNo = ivNo;
    this.ivYes = ivYes;
    this.tvArtQuestionNumber = tvArtQuestionNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHelpfulViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHelpfulViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent.
    // When attachToParent is true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.item_helpful_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHelpfulViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups stop at the first miss, so later ids are never checked; if both images are
      // missing, only ivNo is reported.
      id = R.id.ivNo;
      AppCompatImageView ivNo = ViewBindings.findChildViewById(rootView, id);
      if (ivNo == null) {
        break missingId;
      }

      id = R.id.ivYes;
      AppCompatImageView ivYes = ViewBindings.findChildViewById(rootView, id);
      if (ivYes == null) {
        break missingId;
      }

      id = R.id.tvArtQuestionNumber;
      AppCompatTextView tvArtQuestionNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionNumber == null) {
        break missingId;
      }

      return new ItemHelpfulViewBinding((ConstraintLayout) rootView, ivNo, ivYes,
          tvArtQuestionNumber);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
