/*
 * Inflates or wraps the item_art_single_explanation layout and keeps its LinearLayout root and a
 * single text view. inflate always routes through bind, which fails with a NullPointerException
 * naming the id if that view is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemArtSingleExplanationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvArtExplanationContent;

  public ItemArtSingleExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvArtExplanationContent) {
    this.rootView = rootView;
    this.tvArtExplanationContent = tvArtExplanationContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtSingleExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtSingleExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the returned view. Attachment happens only through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_art_single_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtSingleExplanationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tvArtExplanationContent;
      AppCompatTextView tvArtExplanationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtExplanationContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws a ClassCastException.
      return new ItemArtSingleExplanationBinding((LinearLayout) rootView, tvArtExplanationContent);
    }
    // Only one lookup exists, so a failure here always names tvArtExplanationContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
