/*
 * Binds view_faq_item, whose root is a ConstraintLayout, to five final references: the root, an
 * image view, a LinearLayout, a text view and a plain View. The inflate overloads share one path:
 * inflate without attaching, add the root to a parent when asked, and call bind. bind checks the
 * four children in a fixed order. On failure only the first missing id is reported, even if later
 * ones are also absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewFaqItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final LinearLayout llAnswerItems;

  @NonNull
  public final AppCompatTextView tvQuestion;

  /**
   * Typed as View, so any widget carrying that id satisfies the lookup.
   */
  @NonNull
  public final View viewQuestion;

  public ViewFaqItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivArrow, @NonNull LinearLayout llAnswerItems,
      @NonNull AppCompatTextView tvQuestion, @NonNull View viewQuestion) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.llAnswerItems = llAnswerItems;
    this.tvQuestion = tvQuestion;
    this.viewQuestion = viewQuestion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFaqItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFaqItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The one-argument inflate passes a null parent and false, so in that case this line only
    // inflates.
    View root = inflater.inflate(R.layout.view_faq_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFaqItemBinding bind(@NonNull View rootView) {
    int id;
    // If both llAnswerItems and tvQuestion are missing, the block exits at llAnswerItems and the
    // exception names only that id.
    missingId: {
      id = R.id.ivArrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.llAnswerItems;
      LinearLayout llAnswerItems = ViewBindings.findChildViewById(rootView, id);
      if (llAnswerItems == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      AppCompatTextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.viewQuestion;
      View viewQuestion = ViewBindings.findChildViewById(rootView, id);
      if (viewQuestion == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise this cast throws ClassCastException, even
      // though all four children were found.
      return new ViewFaqItemBinding((ConstraintLayout) rootView, ivArrow, llAnswerItems, tvQuestion,
          viewQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
