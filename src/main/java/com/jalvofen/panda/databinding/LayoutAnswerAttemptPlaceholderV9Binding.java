/*
 * Declares the data-binding type for the v9 answer-attempt placeholder layout, exposing six final
 * view fields: the error view and its image, the solve animation with its layout and label, and a
 * container frame. The abstract type only stores the views its constructor receives; a concrete
 * subclass looks them up and fills them. Instances come from ViewDataBinding's inflateInternal or
 * bind for layout_answer_attempt_placeholder_v9, and overloads without a component pass
 * DataBindingUtil's default component to the deprecated ones.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvofen.panda.R;

import me.grantland.widget.AutofitTextView;

public abstract class LayoutAnswerAttemptPlaceholderV9Binding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout animationLayout;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final AppCompatImageView imgEorroView;

  @NonNull
  public final LottieAnimationView solveAnimationView;

  @NonNull
  public final FrameLayout texViewV4Container;

  @NonNull
  public final AutofitTextView tvSolveAnimation;

  /**
   * Parameter order must match the order a subclass passes its looked-up views in;
   * _localFieldCount goes to ViewDataBinding unchanged.
   */
  public LayoutAnswerAttemptPlaceholderV9Binding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout animationLayout, LinearLayout errorView,
      AppCompatImageView imgEorroView, LottieAnimationView solveAnimationView,
      FrameLayout texViewV4Container, AutofitTextView tvSolveAnimation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationLayout = animationLayout;
    this.errorView = errorView;
    this.imgEorroView = imgEorroView;
    this.solveAnimationView = solveAnimationView;
    this.texViewV4Container = texViewV4Container;
    this.tvSolveAnimation = tvSolveAnimation;
  }

  @NonNull
  public static LayoutAnswerAttemptPlaceholderV9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAnswerAttemptPlaceholderV9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the v9 layout resource, attaching it under root only when attachToRoot is true, and
    // returns the binding built for it with the given component.
    return ViewDataBinding.<LayoutAnswerAttemptPlaceholderV9Binding>inflateInternal(inflater, R.layout.layout_answer_attempt_placeholder_v9, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutAnswerAttemptPlaceholderV9Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAnswerAttemptPlaceholderV9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the result is a detached view with its binding and no layout
    // params from a parent.
    return ViewDataBinding.<LayoutAnswerAttemptPlaceholderV9Binding>inflateInternal(inflater, R.layout.layout_answer_attempt_placeholder_v9, null, false, component);
  }

  public static LayoutAnswerAttemptPlaceholderV9Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAnswerAttemptPlaceholderV9Binding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding which layout the view came from; the returned
    // ViewDataBinding is cast to this type.
    return (LayoutAnswerAttemptPlaceholderV9Binding)bind(component, view, R.layout.layout_answer_attempt_placeholder_v9);
  }
}
