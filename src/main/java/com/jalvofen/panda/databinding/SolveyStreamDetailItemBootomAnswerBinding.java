/*
 * Wraps one inflated solvey_stream_detail_item_bootom_answer layout and holds typed references to
 * its root and its tvBottomAnswer text view. Callers either use one of the two inflate methods,
 * which both end in bind, or pass an existing root to bind directly; bind checks the one required
 * child and builds the holder or throws. The root is held twice, as rootView and as layoutItem,
 * and both fields point at the same object.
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
import com.jalvofen.panda.R;

public final class SolveyStreamDetailItemBootomAnswerBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout layoutItem;

  @NonNull
  public final AppCompatTextView tvBottomAnswer;

  public SolveyStreamDetailItemBootomAnswerBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeConstraintLayout layoutItem, @NonNull AppCompatTextView tvBottomAnswer) {
    this.rootView = rootView;
    this.layoutItem = layoutItem;
    this.tvBottomAnswer = tvBottomAnswer;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyStreamDetailItemBootomAnswerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyStreamDetailItemBootomAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it; attaching is done
    // by hand below, so with attachToParent true a non-null parent is required.
    View root = inflater.inflate(R.layout.solvey_stream_detail_item_bootom_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyStreamDetailItemBootomAnswerBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a ShapeConstraintLayout fails with
    // ClassCastException rather than with the missing-view exception.
    ShapeConstraintLayout layoutItem = (ShapeConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.tvBottomAnswer;
      AppCompatTextView tvBottomAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomAnswer == null) {
        break missingId;
      }

      return new SolveyStreamDetailItemBootomAnswerBinding((ShapeConstraintLayout) rootView,
          layoutItem, tvBottomAnswer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
