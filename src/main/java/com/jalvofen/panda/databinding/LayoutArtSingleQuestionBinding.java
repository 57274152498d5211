/*
 * Gives typed references to the views of layout_art_single_question so callers skip repeated ID
 * lookups. Both inflate overloads end in bind, which finds every required child by ID and builds
 * the instance through the constructor. getRoot then returns the top-level ConstraintLayout for
 * placing on screen. bind either returns an instance with every field set or throws.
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

/**
 * A generated class that holds a reference to a view and provides
 * direct access to it.
 */
public final class LayoutArtSingleQuestionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LinearLayout layoutException;

  @NonNull
  public final LinearLayout layoutFN;

  /**
   * Typed as ReAnswerEntryView, so the layout must declare that class or a subclass under
   * reAnswerEntry; any other type fails with ClassCastException when bind assigns the lookup
   * result.
   */
  @NonNull
  public final ReAnswerEntryView reAnswerEntry;

  @NonNull
  public final AppCompatTextView tvArtSingleFN;

  @NonNull
  public final AppCompatTextView tvSingleExplanationTitle;

  public LayoutArtSingleQuestionBinding(@NonNull ConstraintLayout root,
      @NonNull LinearLayout layoutException, @NonNull LinearLayout layoutFN,
      @NonNull ReAnswerEntryView reAnswerEntry, @NonNull AppCompatTextView tvArtSingleFN,
      @NonNull AppCompatTextView tvSingleExplanationTitle) {
    this.root = root;
    this.layoutException = layoutException;
    this.layoutFN = layoutFN;
    this.reAnswerEntry = reAnswerEntry;
    this.tvArtSingleFN = tvArtSingleFN;
    this.tvSingleExplanationTitle = tvSingleExplanationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutArtSingleQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutArtSingleQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from parent
    // while leaving attachment to the next step, so bind gets the layout's own root and not
    // parent. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_art_single_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutArtSingleQuestionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and the first null breaks out of this labeled block with id
    // still set to the failing ID. For example, if tvArtSingleFN is absent, id equals
    // R.id.tvArtSingleFN and the tvSingleExplanationTitle lookup never runs.
    missingId: {
      id = R.id.layoutException;
      LinearLayout layoutException = ViewBindings.findChildViewById(rootView, id);
      if (layoutException == null) {
        break missingId;
      }

      id = R.id.layoutFN;
      LinearLayout layoutFN = ViewBindings.findChildViewById(rootView, id);
      if (layoutFN == null) {
        break missingId;
      }

      id = R.id.reAnswerEntry;
      ReAnswerEntryView reAnswerEntry = ViewBindings.findChildViewById(rootView, id);
      if (reAnswerEntry == null) {
        break missingId;
      }

      id = R.id.tvArtSingleFN;
      AppCompatTextView tvArtSingleFN = ViewBindings.findChildViewById(rootView, id);
      if (tvArtSingleFN == null) {
        break missingId;
      }

      id = R.id.tvSingleExplanationTitle;
      AppCompatTextView tvSingleExplanationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleExplanationTitle == null) {
        break missingId;
      }

      return new LayoutArtSingleQuestionBinding((ConstraintLayout) rootView, layoutException,
          layoutFN, reAnswerEntry, tvArtSingleFN, tvSingleExplanationTitle);
    }
    // Reached only through a break; getResourceName turns the stored ID into a name of the form
    // package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
