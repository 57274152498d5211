/*
 * Holds typed references to the more-question layout's constraint root, its two linear sections, a
 * re-answer entry view and a text view. Inflation goes through bind, which checks the four
 * children by id in a fixed order and builds the binding only when all are present.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.ReAnswerEntryView;

public final class LayoutArtMoreQuestionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutFN;

  @NonNull
  public final LinearLayout layoutQuestion;

  @NonNull
  public final ReAnswerEntryView reAnswerEntry;

  @NonNull
  public final AppCompatTextView tvArtMoreFN;

  public LayoutArtMoreQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutFN, @NonNull LinearLayout layoutQuestion,
      @NonNull ReAnswerEntryView reAnswerEntry, @NonNull AppCompatTextView tvArtMoreFN) {
    this.rootView = rootView;
    this.layoutFN = layoutFN;
    this.layoutQuestion = layoutQuestion;
    this.reAnswerEntry = reAnswerEntry;
    this.tvArtMoreFN = tvArtMoreFN;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutArtMoreQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutArtMoreQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so bind receives the layout's own root and not the parent;
    // the parent still supplies layout params. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_art_more_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutArtMoreQuestionBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it on the first absent view; for example
    // if reAnswerEntry is missing, both linear layouts were found and the message names
    // reAnswerEntry. The root must be a ConstraintLayout for the cast below.
    missingId: {
      id = R.id.layoutFN;
      LinearLayout layoutFN = ViewBindings.findChildViewById(rootView, id);
      if (layoutFN == null) {
        break missingId;
      }

      id = R.id.layoutQuestion;
      LinearLayout layoutQuestion = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuestion == null) {
        break missingId;
      }

      id = R.id.reAnswerEntry;
      ReAnswerEntryView reAnswerEntry = ViewBindings.findChildViewById(rootView, id);
      if (reAnswerEntry == null) {
        break missingId;
      }

      id = R.id.tvArtMoreFN;
      AppCompatTextView tvArtMoreFN = ViewBindings.findChildViewById(rootView, id);
      if (tvArtMoreFN == null) {
        break missingId;
      }

      return new LayoutArtMoreQuestionBinding((ConstraintLayout) rootView, layoutFN, layoutQuestion,
          reAnswerEntry, tvArtMoreFN);
    }
    // getResourceName turns the numeric id into its full resource name for the message, and the
    // exception is thrown before any binding is created.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
