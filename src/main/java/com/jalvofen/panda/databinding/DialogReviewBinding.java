/*
 * Binds the dialog_review layout, whose root is a NestedScrollView, to thirteen typed child
 * fields, including a StarRatingView, an InterceptScrollEditText and a TextFlexboxLayout. Callers
 * either inflate through one of the two overloads or pass an already inflated root to bind. Both
 * routes end in bind, which finds each child by id in a fixed order. A missing child stops the
 * lookup and raises an exception naming it, so no partly filled binding is ever returned.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.InterceptScrollEditText;
import com.jalvofen.panda.ui.view.StarRatingView;
import com.jalvofen.panda.ui.view.TextFlexboxLayout;

public final class DialogReviewBinding implements ViewBinding {
  /**
   * The scroll container at the layout root. The cast in bind requires the inflated root to be a
   * NestedScrollView.
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final ShapeTextView actionButton;

  @NonNull
  public final View closeButton;

  @NonNull
  public final AppCompatImageView closeButtonView;

  @NonNull
  public final View emptyPlaceView;

  @NonNull
  public final InterceptScrollEditText etFeedback;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final ShapeConstraintLayout layoutDialogReviewContent;

  @NonNull
  public final FrameLayout layoutEdit;

  /**
   * A second NestedScrollView, found by id among the root's descendants and distinct from
   * rootView.
   */
  @NonNull
  public final NestedScrollView layoutFeedBack;

  /**
   * Typed as a plain View, so only View methods are available here without a cast.
   */
  @NonNull
  public final View layoutReviewRoot;

  @NonNull
  public final StarRatingView layoutStar;

  @NonNull
  public final TextFlexboxLayout tflFeedback;

  @NonNull
  public final TextView titleView;

  public DialogReviewBinding(@NonNull NestedScrollView rootView,
      @NonNull ShapeTextView actionButton, @NonNull View closeButton,
      @NonNull AppCompatImageView closeButtonView, @NonNull View emptyPlaceView,
      @NonNull InterceptScrollEditText etFeedback, @NonNull LinearLayout layoutContent,
      @NonNull ShapeConstraintLayout layoutDialogReviewContent, @NonNull FrameLayout layoutEdit,
      @NonNull NestedScrollView layoutFeedBack, @NonNull View layoutReviewRoot,
      @NonNull StarRatingView layoutStar, @NonNull TextFlexboxLayout tflFeedback,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.closeButtonView = closeButtonView;
    this.emptyPlaceView = emptyPlaceView;
    this.etFeedback = etFeedback;
    this.layoutContent = layoutContent;
    this.layoutDialogReviewContent = layoutDialogReviewContent;
    this.layoutEdit = layoutEdit;
    this.layoutFeedBack = layoutFeedBack;
    this.layoutReviewRoot = layoutReviewRoot;
    this.layoutStar = layoutStar;
    this.tflFeedback = tflFeedback;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller is responsible for placing getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so parent only contributes layout params. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReviewBinding bind(@NonNull View rootView) {
    int id;
    // Thirteen lookups follow, each assigning id before calling findChildViewById. Breaking out
    // leaves id at the failed lookup, and the error path below reports that id.
    missingId: {
      id = R.id.actionButton;
      ShapeTextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.closeButtonView;
      AppCompatImageView closeButtonView = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonView == null) {
        break missingId;
      }

      id = R.id.emptyPlaceView;
      View emptyPlaceView = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlaceView == null) {
        break missingId;
      }

      id = R.id.etFeedback;
      InterceptScrollEditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutDialogReviewContent;
      ShapeConstraintLayout layoutDialogReviewContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogReviewContent == null) {
        break missingId;
      }

      id = R.id.layoutEdit;
      FrameLayout layoutEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layoutFeedBack;
      NestedScrollView layoutFeedBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedBack == null) {
        break missingId;
      }

      id = R.id.layoutReviewRoot;
      View layoutReviewRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutReviewRoot == null) {
        break missingId;
      }

      id = R.id.layoutStar;
      StarRatingView layoutStar = ViewBindings.findChildViewById(rootView, id);
      if (layoutStar == null) {
        break missingId;
      }

      id = R.id.tflFeedback;
      TextFlexboxLayout tflFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tflFeedback == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Only reached after every lookup returned non-null. The root cast happens here, after the
      // children were found, so a wrong root type surfaces only once all ids resolve.
      return new DialogReviewBinding((NestedScrollView) rootView, actionButton, closeButton,
          closeButtonView, emptyPlaceView, etFeedback, layoutContent, layoutDialogReviewContent,
          layoutEdit, layoutFeedBack, layoutReviewRoot, layoutStar, tflFeedback, titleView);
    }
    // Example: if titleView, the last lookup, is absent, the twelve earlier views were found, yet
    // the call still fails, and the message carries titleView's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
