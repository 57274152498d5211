/*
 * Declares the data-binding type for the answer-attempt placeholder layout, exposing thirteen
 * final view fields: the placeholder, the steps list, the upgrade and helpful-solution views, the
 * ask-history row, the error view and the solve animation. The abstract type only stores views
 * passed to its constructor; a concrete subclass looks them up and fills them. Instances come from
 * ViewDataBinding's inflateInternal or bind for the layout_answer_attempt_placeholder resource.
 * Overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated overloads that take one.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.HelpfulSolutionView;
import com.jalvofen.panda.ui.view.UpgradeVipView;

import me.grantland.widget.AutofitTextView;

public abstract class LayoutAnswerAttemptPlaceholderBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout animationLayout;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final HelpfulSolutionView helpfulSolutionView;

  @NonNull
  public final AppCompatImageView imgEorroView;

  @NonNull
  public final ConstraintLayout layoutAskHistory;

  @NonNull
  public final LinearLayout lySteps;

  @NonNull
  public final View placeholderView;

  @NonNull
  public final LottieAnimationView solveAnimationView;

  @NonNull
  public final AppCompatTextView tvAskHistory;

  @NonNull
  public final AutofitTextView tvSolveAnimation;

  @NonNull
  public final UpgradeVipView upgradeVipView;

  @NonNull
  public final View viewAskHistory;

  @NonNull
  public final View viewAskHistoryArrow;

  /**
   * Argument order must match the order in which a subclass passes its looked-up views, or fields
   * would receive the wrong views; _localFieldCount is the number of observed fields the subclass
   * tracks and goes straight to ViewDataBinding.
   */
  public LayoutAnswerAttemptPlaceholderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout animationLayout, LinearLayout errorView,
      HelpfulSolutionView helpfulSolutionView, AppCompatImageView imgEorroView,
      ConstraintLayout layoutAskHistory, LinearLayout lySteps, View placeholderView,
      LottieAnimationView solveAnimationView, AppCompatTextView tvAskHistory,
      AutofitTextView tvSolveAnimation, UpgradeVipView upgradeVipView, View viewAskHistory,
      View viewAskHistoryArrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationLayout = animationLayout;
    this.errorView = errorView;
    this.helpfulSolutionView = helpfulSolutionView;
    this.imgEorroView = imgEorroView;
    this.layoutAskHistory = layoutAskHistory;
    this.lySteps = lySteps;
    this.placeholderView = placeholderView;
    this.solveAnimationView = solveAnimationView;
    this.tvAskHistory = tvAskHistory;
    this.tvSolveAnimation = tvSolveAnimation;
    this.upgradeVipView = upgradeVipView;
    this.viewAskHistory = viewAskHistory;
    this.viewAskHistoryArrow = viewAskHistoryArrow;
  }

  @NonNull
  public static LayoutAnswerAttemptPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAnswerAttemptPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates layout_answer_attempt_placeholder, attaching it to root only when
    // attachToRoot is true, and returns the binding for the inflated view using the given
    // component.
    return ViewDataBinding.<LayoutAnswerAttemptPlaceholderBinding>inflateInternal(inflater, R.layout.layout_answer_attempt_placeholder, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutAnswerAttemptPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAnswerAttemptPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attachment, so the inflated view is
    // returned detached and gets no layout params from a parent.
    return ViewDataBinding.<LayoutAnswerAttemptPlaceholderBinding>inflateInternal(inflater, R.layout.layout_answer_attempt_placeholder, null, false, component);
  }

  public static LayoutAnswerAttemptPlaceholderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAnswerAttemptPlaceholderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding which layout the view was inflated from; the
    // ViewDataBinding it returns is cast to this type.
    return (LayoutAnswerAttemptPlaceholderBinding)bind(component, view, R.layout.layout_answer_attempt_placeholder);
  }
}
