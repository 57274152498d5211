/*
 * Binds the solvey_stream_detail_item_question layout: the two inflate methods inflate it and hand
 * the root to bind, which looks up layoutQuestionTip and tvQuestion and returns a holder with
 * typed references, with layoutItem being the root itself. No state is kept beyond these final
 * references.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeView;
import com.jalvofen.panda.R;

public final class SolveyStreamDetailItemQuestionBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout layoutItem;

  @NonNull
  public final ShapeView layoutQuestionTip;

  @NonNull
  public final AppCompatTextView tvQuestion;

  public SolveyStreamDetailItemQuestionBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeConstraintLayout layoutItem, @NonNull ShapeView layoutQuestionTip,
      @NonNull AppCompatTextView tvQuestion) {
    this.rootView = rootView;
    this.layoutItem = layoutItem;
    this.layoutQuestionTip = layoutQuestionTip;
    this.tvQuestion = tvQuestion;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyStreamDetailItemQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyStreamDetailItemQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.solvey_stream_detail_item_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyStreamDetailItemQuestionBinding bind(@NonNull View rootView) {
    // layoutItem comes from casting the root instead of a lookup; ViewBindings.findChildViewById
    // searches only the children of the view it is given, so the root's own id would never be
    // found.
    ShapeConstraintLayout layoutItem = (ShapeConstraintLayout) rootView;

    int id;
    // Each lookup writes id before searching, so a break leaves id on the first missing view; if
    // both children are absent, id is R.id.layoutQuestionTip and the message names that one.
    missingId: {
      id = R.id.layoutQuestionTip;
      ShapeView layoutQuestionTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuestionTip == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      AppCompatTextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      return new SolveyStreamDetailItemQuestionBinding((ShapeConstraintLayout) rootView,
          layoutItem, layoutQuestionTip, tvQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
