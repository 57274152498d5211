/*
 * Binds the item_art_more_question_explanation layout. It holds the root LinearLayout, a nested
 * LinearLayout layoutMisException and five AppCompatTextView children. inflate builds the tree
 * without attaching, adds it to the parent if asked, and passes it to bind. bind resolves the six
 * children in a fixed order, layoutMisException first and tvArtQuestionTitle last, and builds the
 * binding only when all are found. If a child is missing, bind throws a NullPointerException whose
 * message carries that child's resource name.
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

public final class ItemArtMoreQuestionExplanationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The view with this id must be a LinearLayout; otherwise the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutMisException;

  @NonNull
  public final AppCompatTextView tvArtQuestionAnswerContent;

  @NonNull
  public final AppCompatTextView tvArtQuestionAnswerTitle;

  @NonNull
  public final AppCompatTextView tvArtQuestionExplanationContent;

  @NonNull
  public final AppCompatTextView tvArtQuestionExplanationTitle;

  @NonNull
  public final AppCompatTextView tvArtQuestionTitle;

  /**
   * The constructor stores the given views as they are; bind is the path that ensures none of them
   * is null.
   */
  public ItemArtMoreQuestionExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutMisException,
      @NonNull AppCompatTextView tvArtQuestionAnswerContent,
      @NonNull AppCompatTextView tvArtQuestionAnswerTitle,
      @NonNull AppCompatTextView tvArtQuestionExplanationContent,
      @NonNull AppCompatTextView tvArtQuestionExplanationTitle,
      @NonNull AppCompatTextView tvArtQuestionTitle) {
    this.rootView = rootView;
    this.layoutMisException = layoutMisException;
    this.tvArtQuestionAnswerContent = tvArtQuestionAnswerContent;
    this.tvArtQuestionAnswerTitle = tvArtQuestionAnswerTitle;
    this.tvArtQuestionExplanationContent = tvArtQuestionExplanationContent;
    this.tvArtQuestionExplanationTitle = tvArtQuestionExplanationTitle;
    this.tvArtQuestionTitle = tvArtQuestionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtMoreQuestionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtMoreQuestionExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens below, so the view handed to
    // bind is always the layout root.
    View root = inflater.inflate(R.layout.item_art_more_question_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtMoreQuestionExplanationBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups follow, each setting id first. A null result breaks out at once and skips every
    // remaining lookup.
    missingId: {
      id = R.id.layoutMisException;
      LinearLayout layoutMisException = ViewBindings.findChildViewById(rootView, id);
      if (layoutMisException == null) {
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

      id = R.id.tvArtQuestionExplanationTitle;
      AppCompatTextView tvArtQuestionExplanationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionExplanationTitle == null) {
        break missingId;
      }

      id = R.id.tvArtQuestionTitle;
      AppCompatTextView tvArtQuestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionTitle == null) {
        break missingId;
      }

      // This line is reached only after all six lookups succeed, so every field of the returned
      // binding holds a view.
      return new ItemArtMoreQuestionExplanationBinding((LinearLayout) rootView, layoutMisException,
          tvArtQuestionAnswerContent, tvArtQuestionAnswerTitle, tvArtQuestionExplanationContent,
          tvArtQuestionExplanationTitle, tvArtQuestionTitle);
    }
    // For example, if only tvArtQuestionTitle is absent, the first five lookups pass and id holds
    // R.id.tvArtQuestionTitle. The message is then the fixed prefix followed by that resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
