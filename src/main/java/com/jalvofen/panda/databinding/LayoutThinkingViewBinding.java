/*
 * Gives typed references to the views of layout_thinking_view: image views, nested layouts, a
 * Lottie animation view, text views, a container FrameLayout and shape views from the
 * com.hjq.shape library. Both inflate overloads end in bind, which resolves thirteen children by
 * ID in a fixed order and casts the root for the rest. The root fills two fields, root and
 * layoutThinking, so the class holds fifteen references to fourteen distinct views. bind either
 * returns an instance with every field set or throws, naming the first missing ID.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeView;
import com.jalvofen.panda.R;

/**
 * A generated class that holds a reference to a view and provides
 * direct access to it.
 */
public final class LayoutThinkingViewBinding implements ViewBinding {
  /**
   * Same object as layoutThinking; bind passes rootView, cast to ShapeConstraintLayout, into both
   * constructor parameters.
   */
  @NonNull
  public final ShapeConstraintLayout root;

  @NonNull
  public final AppCompatImageView ivCheckAnswer;

  @NonNull
  public final AppCompatImageView ivCollapse;

  @NonNull
  public final AppCompatImageView ivThinkingIcon;

  @NonNull
  public final ShapeLinearLayout layoutShowAnswer;

  /**
   * Not found by ID lookup; it is the root view itself, so changes made through this field and
   * through root affect the same view.
   */
  @NonNull
  public final ShapeConstraintLayout layoutThinking;

  @NonNull
  public final ConstraintLayout layoutThinkingContent;

  @NonNull
  public final ConstraintLayout layoutThinkingTitle;

  @NonNull
  public final ConstraintLayout layoutTitleLeft;

  /**
   * Only the reference is stored; nothing in this class starts, stops or configures the animation.
   */
  @NonNull
  public final LottieAnimationView lottieThinkingTitle;

  @NonNull
  public final FrameLayout texViewThinkingContainer;

  @NonNull
  public final AppCompatTextView tvCheckAnswer;

  /**
   * Declared as plain TextView, unlike the AppCompatTextView text fields, so the view under
   * tvSeeAll may be any TextView or subclass.
   */
  @NonNull
  public final TextView tvSeeAll;

  @NonNull
  public final AppCompatTextView tvThinkingTitle;

  @NonNull
  public final ShapeView viewGradientMask;

  public LayoutThinkingViewBinding(@NonNull ShapeConstraintLayout root,
      @NonNull AppCompatImageView ivCheckAnswer, @NonNull AppCompatImageView ivCollapse,
      @NonNull AppCompatImageView ivThinkingIcon, @NonNull ShapeLinearLayout layoutShowAnswer,
      @NonNull ShapeConstraintLayout layoutThinking,
      @NonNull ConstraintLayout layoutThinkingContent,
      @NonNull ConstraintLayout layoutThinkingTitle, @NonNull ConstraintLayout layoutTitleLeft,
      @NonNull LottieAnimationView lottieThinkingTitle,
      @NonNull FrameLayout texViewThinkingContainer, @NonNull AppCompatTextView tvCheckAnswer,
      @NonNull TextView tvSeeAll, @NonNull AppCompatTextView tvThinkingTitle,
      @NonNull ShapeView viewGradientMask) {
    this.root = root;
    this.ivCheckAnswer = ivCheckAnswer;
    this.ivCollapse = ivCollapse;
    this.ivThinkingIcon = ivThinkingIcon;
    this.layoutShowAnswer = layoutShowAnswer;
    this.layoutThinking = layoutThinking;
    this.layoutThinkingContent = layoutThinkingContent;
    this.layoutThinkingTitle = layoutThinkingTitle;
    this.layoutTitleLeft = layoutTitleLeft;
    this.lottieThinkingTitle = lottieThinkingTitle;
    this.texViewThinkingContainer = texViewThinkingContainer;
    this.tvCheckAnswer = tvCheckAnswer;
    this.tvSeeAll = tvSeeAll;
    this.tvThinkingTitle = tvThinkingTitle;
    this.viewGradientMask = viewGradientMask;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static LayoutThinkingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThinkingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that parent only supplies layout params; attachment happens
    // next, and only when asked. With attachToParent true and parent null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_thinking_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutThinkingViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so a null result breaks out of this
    // labeled block with id naming the missing view. For example, if ivCollapse is absent, id
    // equals R.id.ivCollapse and the eleven lookups after it are skipped.
    missingId: {
      id = R.id.ivCheckAnswer;
      AppCompatImageView ivCheckAnswer = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckAnswer == null) {
        break missingId;
      }

      id = R.id.ivCollapse;
      AppCompatImageView ivCollapse = ViewBindings.findChildViewById(rootView, id);
      if (ivCollapse == null) {
        break missingId;
      }

      id = R.id.ivThinkingIcon;
      AppCompatImageView ivThinkingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivThinkingIcon == null) {
        break missingId;
      }

      id = R.id.layoutShowAnswer;
      ShapeLinearLayout layoutShowAnswer = ViewBindings.findChildViewById(rootView, id);
      if (layoutShowAnswer == null) {
        break missingId;
      }

      // The root cast sits between lookups, so a root that is not a ShapeConstraintLayout throws
      // ClassCastException only after the first four IDs are found. A missing ivCheckAnswer would
      // instead be reported first, as a missing view.
      ShapeConstraintLayout layoutThinking = (ShapeConstraintLayout) rootView;

      id = R.id.layoutThinkingContent;
      ConstraintLayout layoutThinkingContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutThinkingContent == null) {
        break missingId;
      }

      id = R.id.layoutThinkingTitle;
      ConstraintLayout layoutThinkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutThinkingTitle == null) {
        break missingId;
      }

      id = R.id.layoutTitleLeft;
      ConstraintLayout layoutTitleLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleLeft == null) {
        break missingId;
      }

      id = R.id.lottieThinkingTitle;
      LottieAnimationView lottieThinkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (lottieThinkingTitle == null) {
        break missingId;
      }

      id = R.id.texViewThinkingContainer;
      FrameLayout texViewThinkingContainer = ViewBindings.findChildViewById(rootView, id);
      if (texViewThinkingContainer == null) {
        break missingId;
      }

      id = R.id.tvCheckAnswer;
      AppCompatTextView tvCheckAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckAnswer == null) {
        break missingId;
      }

      id = R.id.tvSeeAll;
      TextView tvSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSeeAll == null) {
        break missingId;
      }

      id = R.id.tvThinkingTitle;
      AppCompatTextView tvThinkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvThinkingTitle == null) {
        break missingId;
      }

      id = R.id.viewGradientMask;
      ShapeView viewGradientMask = ViewBindings.findChildViewById(rootView, id);
      if (viewGradientMask == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; this second cast of rootView cannot fail
      // because the same cast already passed above.
      return new LayoutThinkingViewBinding((ShapeConstraintLayout) rootView, ivCheckAnswer,
          ivCollapse, ivThinkingIcon, layoutShowAnswer, layoutThinking, layoutThinkingContent,
          layoutThinkingTitle, layoutTitleLeft, lottieThinkingTitle, texViewThinkingContainer,
          tvCheckAnswer, tvSeeAll, tvThinkingTitle, viewGradientMask);
    }
    // id still holds the ID that caused the break, for example R.id.viewGradientMask when only the
    // last lookup fails, and its resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
