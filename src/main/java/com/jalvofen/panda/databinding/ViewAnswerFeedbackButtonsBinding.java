/*
 * Inflates view_answer_feedback_buttons and gathers its eight required children into one holder
 * with final fields, rooted at a HorizontalScrollView: three shape containers, two text views, two
 * image views and a shape text view. The three-argument inflate always inflates without attaching,
 * adds the root to the parent when asked, and then delegates to bind. bind looks up each child by
 * id in a fixed order and either returns a fully populated binding or throws. As a result, a
 * holder with a null field is never produced.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ViewAnswerFeedbackButtonsBinding implements ViewBinding {
  @NonNull
  public final HorizontalScrollView rootView;

  @NonNull
  public final ShapeConstraintLayout btnMoreConcise;

  @NonNull
  public final ShapeConstraintLayout btnMoreDetailed;

  @NonNull
  public final ShapeLinearLayout btnReAnswer;

  @NonNull
  public final AppCompatTextView tvMoreConcise;

  @NonNull
  public final AppCompatImageView tvMoreConciseIcon;

  @NonNull
  public final AppCompatTextView tvMoreDetailed;

  @NonNull
  public final AppCompatImageView tvMoreDetailedIcon;

  @NonNull
  public final ShapeTextView tvReAnswer;

  /**
   * Stores the references as given. Callers other than bind must pass views from the same tree,
   * because getRoot returns rootView without checking its children.
   */
  public ViewAnswerFeedbackButtonsBinding(@NonNull HorizontalScrollView rootView,
      @NonNull ShapeConstraintLayout btnMoreConcise,
      @NonNull ShapeConstraintLayout btnMoreDetailed, @NonNull ShapeLinearLayout btnReAnswer,
      @NonNull AppCompatTextView tvMoreConcise, @NonNull AppCompatImageView tvMoreConciseIcon,
      @NonNull AppCompatTextView tvMoreDetailed, @NonNull AppCompatImageView tvMoreDetailedIcon,
      @NonNull ShapeTextView tvReAnswer) {
    this.rootView = rootView;
    this.btnMoreConcise = btnMoreConcise;
    this.btnMoreDetailed = btnMoreDetailed;
    this.btnReAnswer = btnReAnswer;
    this.tvMoreConcise = tvMoreConcise;
    this.tvMoreConciseIcon = tvMoreConciseIcon;
    this.tvMoreDetailed = tvMoreDetailed;
    this.tvMoreDetailedIcon = tvMoreDetailedIcon;
    this.tvReAnswer = tvReAnswer;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAnswerFeedbackButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the view detached, and the layout's root LayoutParams are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAnswerFeedbackButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, which bind needs, rather than the
    // parent. parent still supplies LayoutParams. Calling with attachToParent true and a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.view_answer_feedback_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAnswerFeedbackButtonsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a missing view exits the block with id naming that view.
    // For example, if tvMoreConciseIcon is absent, the first four lookups succeed, id holds
    // R.id.tvMoreConciseIcon, and the views already found are discarded.
    missingId: {
      id = R.id.btnMoreConcise;
      ShapeConstraintLayout btnMoreConcise = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreConcise == null) {
        break missingId;
      }

      id = R.id.btnMoreDetailed;
      ShapeConstraintLayout btnMoreDetailed = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreDetailed == null) {
        break missingId;
      }

      id = R.id.btnReAnswer;
      ShapeLinearLayout btnReAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnReAnswer == null) {
        break missingId;
      }

      id = R.id.tvMoreConcise;
      AppCompatTextView tvMoreConcise = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreConcise == null) {
        break missingId;
      }

      id = R.id.tvMoreConciseIcon;
      AppCompatImageView tvMoreConciseIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreConciseIcon == null) {
        break missingId;
      }

      id = R.id.tvMoreDetailed;
      AppCompatTextView tvMoreDetailed = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreDetailed == null) {
        break missingId;
      }

      id = R.id.tvMoreDetailedIcon;
      AppCompatImageView tvMoreDetailedIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreDetailedIcon == null) {
        break missingId;
      }

      id = R.id.tvReAnswer;
      ShapeTextView tvReAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvReAnswer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a HorizontalScrollView, for example
      // when bind is handed the root of another layout.
      return new ViewAnswerFeedbackButtonsBinding((HorizontalScrollView) rootView, btnMoreConcise,
          btnMoreDetailed, btnReAnswer, tvMoreConcise, tvMoreConciseIcon, tvMoreDetailed,
          tvMoreDetailedIcon, tvReAnswer);
    }
    // getResourceName returns the package:type/entry form, so the message names the exact missing
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
