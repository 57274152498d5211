/*
 * Inflates or wraps the item_art_question layout and keeps its LinearLayout root with a
 * ShapeTextView and an AppCompatTextView. inflate hands the new tree to bind, which finds both
 * views before building the object, so fields are never null.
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

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemArtQuestionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ShapeTextView tvArtQuestionNumber;

  @NonNull
  public final AppCompatTextView tvQuestion;

  public ItemArtQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeTextView tvArtQuestionNumber, @NonNull AppCompatTextView tvQuestion) {
    this.rootView = rootView;
    this.tvArtQuestionNumber = tvArtQuestionNumber;
    this.tvQuestion = tvQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.item_art_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtQuestionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tvArtQuestionNumber;
      ShapeTextView tvArtQuestionNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionNumber == null) {
        // If both views are missing, the error reports tvArtQuestionNumber, because it is checked
        // first.
        break missingId;
      }

      id = R.id.tvQuestion;
      AppCompatTextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      // Throws a ClassCastException if the view passed to bind is not a LinearLayout.
      return new ItemArtQuestionBinding((LinearLayout) rootView, tvArtQuestionNumber, tvQuestion);
    }
    // getResourceName gives the full package:type/entry name, so the message shows which layout id
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
