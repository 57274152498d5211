/*
 * Inflates or wraps the item_art_single_have_mis_explanation layout and holds its LinearLayout
 * root plus a nested LinearLayout and four text views. Control passes from inflate to bind, which
 * checks each id in turn and builds the object only once all five are found. Because the fields
 * are final, an instance stays tied to the one view tree it was made from.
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

public final class ItemArtSingleHaveMisExplanationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutArtMisExplanation;

  @NonNull
  public final AppCompatTextView tvArtMisExceptionAnswerTitle;

  @NonNull
  public final AppCompatTextView tvArtSingleAnswerContent;

  @NonNull
  public final AppCompatTextView tvArtSingleAnswerTitle;

  @NonNull
  public final AppCompatTextView tvArtSingleExplanationContent;

  /**
   * Assigns the views exactly as passed and performs no lookup, so direct callers are responsible
   * for matching them to one layout.
   */
  public ItemArtSingleHaveMisExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutArtMisExplanation, @NonNull AppCompatTextView tvArtMisExceptionAnswerTitle,
      @NonNull AppCompatTextView tvArtSingleAnswerContent,
      @NonNull AppCompatTextView tvArtSingleAnswerTitle,
      @NonNull AppCompatTextView tvArtSingleExplanationContent) {
    this.rootView = rootView;
    this.layoutArtMisExplanation = layoutArtMisExplanation;
    this.tvArtMisExceptionAnswerTitle = tvArtMisExceptionAnswerTitle;
    this.tvArtSingleAnswerContent = tvArtSingleAnswerContent;
    this.tvArtSingleAnswerTitle = tvArtSingleAnswerTitle;
    this.tvArtSingleExplanationContent = tvArtSingleExplanationContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtSingleHaveMisExplanationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout_ attributes get no params to apply to until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtSingleHaveMisExplanationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false yields correct layout params and keeps root as the
    // result. addView below then attaches it only on request, and requires parent to be non-null
    // in that case.
    View root = inflater.inflate(R.layout.item_art_single_have_mis_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtSingleHaveMisExplanationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The order of these lookups decides which id is reported. For example, if
    // layoutArtMisExplanation and tvArtSingleAnswerTitle are both missing, the message names
    // layoutArtMisExplanation.
    missingId: {
      id = R.id.layoutArtMisExplanation;
      LinearLayout layoutArtMisExplanation = ViewBindings.findChildViewById(rootView, id);
      if (layoutArtMisExplanation == null) {
        break missingId;
      }

      id = R.id.tvArtMisExceptionAnswerTitle;
      AppCompatTextView tvArtMisExceptionAnswerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtMisExceptionAnswerTitle == null) {
        break missingId;
      }

      id = R.id.tvArtSingleAnswerContent;
      AppCompatTextView tvArtSingleAnswerContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtSingleAnswerContent == null) {
        break missingId;
      }

      id = R.id.tvArtSingleAnswerTitle;
      AppCompatTextView tvArtSingleAnswerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtSingleAnswerTitle == null) {
        break missingId;
      }

      id = R.id.tvArtSingleExplanationContent;
      AppCompatTextView tvArtSingleExplanationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtSingleExplanationContent == null) {
        break missingId;
      }

      // The cast to LinearLayout throws a ClassCastException for any other root type, even though
      // every child was found.
      return new ItemArtSingleHaveMisExplanationBinding((LinearLayout) rootView,
          layoutArtMisExplanation, tvArtMisExceptionAnswerTitle, tvArtSingleAnswerContent,
          tvArtSingleAnswerTitle, tvArtSingleExplanationContent);
    }
    // id holds the lookup that broke out, and the throw converts it to its package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
