/*
 * Wraps the item_art_more_question_have_mis_explanation layout, holding typed references to its
 * LinearLayout root and six views below it. Both inflate overloads end in bind, which looks up
 * every required view by id before calling the constructor. A returned instance therefore has all
 * fields set, and a missing view stops binding with a NullPointerException instead of yielding a
 * partial object.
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

public final class ItemArtMoreQuestionHaveMisExplanationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutMisException;

  @NonNull
  public final AppCompatTextView tvArtMisExceptionAnswerTitle;

  @NonNull
  public final AppCompatTextView tvArtQuestionAnswerContent;

  @NonNull
  public final AppCompatTextView tvArtQuestionAnswerTitle;

  @NonNull
  public final AppCompatTextView tvArtQuestionExplanationContent;

  @NonNull
  public final AppCompatTextView tvArtQuestionTitle;

  /**
   * Stores the views it is given and does no lookups or checks, so a caller that skips bind must
   * pass views from one tree itself.
   */
  public ItemArtMoreQuestionHaveMisExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutMisException, @NonNull AppCompatTextView tvArtMisExceptionAnswerTitle,
      @NonNull AppCompatTextView tvArtQuestionAnswerContent,
      @NonNull AppCompatTextView tvArtQuestionAnswerTitle,
      @NonNull AppCompatTextView tvArtQuestionExplanationContent,
      @NonNull AppCompatTextView tvArtQuestionTitle) {
    this.rootView = rootView;
    this.layoutMisException = layoutMisException;
    this.tvArtMisExceptionAnswerTitle = tvArtMisExceptionAnswerTitle;
    this.tvArtQuestionAnswerContent = tvArtQuestionAnswerContent;
    this.tvArtQuestionAnswerTitle = tvArtQuestionAnswerTitle;
    this.tvArtQuestionExplanationContent = tvArtQuestionExplanationContent;
    this.tvArtQuestionTitle = tvArtQuestionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtMoreQuestionHaveMisExplanationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtMoreQuestionHaveMisExplanationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. Attachment is
    // kept false so that root stays the inflated view rather than the parent. When attachToParent
    // is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.item_art_more_question_have_mis_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtMoreQuestionHaveMisExplanationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run in a fixed order, so when several views are missing the error names the first
    // one in this order. Reordering the steps changes which id is reported.
    missingId: {
      id = R.id.layoutMisException;
      LinearLayout layoutMisException = ViewBindings.findChildViewById(rootView, id);
      if (layoutMisException == null) {
        break missingId;
      }

      id = R.id.tvArtMisExceptionAnswerTitle;
      AppCompatTextView tvArtMisExceptionAnswerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtMisExceptionAnswerTitle == null) {
        break missingId;
      }

      id = R.id.tvArtQuestionAnswerContent;
      AppCompatTextView tvArtQuestionAnswerContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionAnswerContent == null) {
        break missingId;
      }

      id = R.id.tvArtQuestionAnswerTitle;
      AppCompatTextView tvArtQuestionAnswerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionAnswerTitle == null) {
        break missingId;
      }

      id = R.id.tvArtQuestionExplanationContent;
      AppCompatTextView tvArtQuestionExplanationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionExplanationContent == null) {
        break missingId;
      }

      id = R.id.tvArtQuestionTitle;
      AppCompatTextView tvArtQuestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionTitle == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout. Any other type throws a
      // ClassCastException here, after all lookups have passed.
      return new ItemArtMoreQuestionHaveMisExplanationBinding((LinearLayout) rootView,
          layoutMisException, tvArtMisExceptionAnswerTitle, tvArtQuestionAnswerContent,
          tvArtQuestionAnswerTitle, tvArtQuestionExplanationContent, tvArtQuestionTitle);
    }
    // Reached only through a break, with id still set to the failed lookup. For example, a missing
    // tvArtQuestionTitle gives a message ending in a name of the form
    // package:id/tvArtQuestionTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
