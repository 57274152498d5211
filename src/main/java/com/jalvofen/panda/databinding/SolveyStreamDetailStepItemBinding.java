/*
 * Binds the solvey_stream_detail_step_item layout, whose root is a ConstraintLayout, to a holder
 * with typed references to its TeXView title, step number, image view and two plain views.
 * Inflation and binding follow one path: inflate detached, attach by hand if asked, then bind,
 * which either returns a holder with every field set or throws naming the first absent view.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.app.util.TeXView;

public final class SolveyStreamDetailStepItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TeXView latexViewTitle;

  @NonNull
  public final ConstraintLayout layoutItem;

  @NonNull
  public final ShapeTextView tvStepNumber;

  @NonNull
  public final AppCompatImageView viewDoubt;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLineLast;

  public SolveyStreamDetailStepItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TeXView latexViewTitle, @NonNull ConstraintLayout layoutItem,
      @NonNull ShapeTextView tvStepNumber, @NonNull AppCompatImageView viewDoubt,
      @NonNull View viewLine, @NonNull View viewLineLast) {
    this.rootView = rootView;
    this.latexViewTitle = latexViewTitle;
    this.layoutItem = layoutItem;
    this.tvStepNumber = tvStepNumber;
    this.viewDoubt = viewDoubt;
    this.viewLine = viewLine;
    this.viewLineLast = viewLineLast;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolveyStreamDetailStepItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolveyStreamDetailStepItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.solvey_stream_detail_step_item, parent, false);
    // Inflating with attach false and adding afterwards means the view passed to bind is the
    // inflated layout root, not the parent, which the cast in bind relies on.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolveyStreamDetailStepItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first failure: if tvStepNumber and viewLine
    // are both missing, id still holds R.id.tvStepNumber at the break, so only that name is
    // reported.
    missingId: {
      id = R.id.latexViewTitle;
      TeXView latexViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (latexViewTitle == null) {
        break missingId;
      }

      // The cast sits between lookups, so if latexViewTitle is missing the missing-view exception
      // is thrown before a wrongly typed root is ever cast.
      ConstraintLayout layoutItem = (ConstraintLayout) rootView;

      id = R.id.tvStepNumber;
      ShapeTextView tvStepNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvStepNumber == null) {
        break missingId;
      }

      id = R.id.viewDoubt;
      AppCompatImageView viewDoubt = ViewBindings.findChildViewById(rootView, id);
      if (viewDoubt == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.viewLineLast;
      View viewLineLast = ViewBindings.findChildViewById(rootView, id);
      if (viewLineLast == null) {
        break missingId;
      }

      return new SolveyStreamDetailStepItemBinding((ConstraintLayout) rootView, latexViewTitle,
          layoutItem, tvStepNumber, viewDoubt, viewLine, viewLineLast);
    }
    // getResourceName turns the int id into its resource name for the message; a missing view is
    // reported by throwing NullPointerException, never by returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
