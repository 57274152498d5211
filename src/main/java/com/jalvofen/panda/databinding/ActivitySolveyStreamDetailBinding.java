/*
 * Declares typed view references for the stream-detail layout and the static entry points that
 * either inflate it or attach to a view that already exists. Each inflate and bind overload leads
 * into a version that takes an explicit binding component, and the library's default component is
 * passed when the caller gives none. Those versions hand R.layout.activity_solvey_stream_detail to
 * the data-binding library, which builds the concrete subclass. Every field is final and is set
 * once in the constructor, so callers reach views through the binding instead of through
 * findViewById.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.AnswerFeedbackButtonsView;
import com.jalvofen.panda.ui.view.RoundCornerImageView;
import com.jalvofen.panda.ui.view.FennevanInputView;

import eightbitlab.com.blurview.BlurView;

/**
 * Abstract so that the library can supply the concrete class that resolves these fields from the
 * inflated layout.
 */
public abstract class ActivitySolveyStreamDetailBinding extends ViewDataBinding {
  @NonNull
  public final AnswerFeedbackButtonsView answerFeedbackButtons;

  @NonNull
  public final TabLayout answersIndicator;

  @NonNull
  public final ViewPager2 answersPager;

  @NonNull
  public final BlurView blurOcclusion;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final ShapeTextView btnStartVip;

  @NonNull
  public final AppCompatImageView ivMoreAISparkle;

  @NonNull
  public final AppCompatImageView ivVipTop;

  @NonNull
  public final ConstraintLayout layoutAnswerOcclusion;

  @NonNull
  public final ShapeFrameLayout layoutImage;

  /**
   * Unlike the other fields, this is a nested binding for an included layout. Its own views are
   * reached through it, and its root view through layoutLanguageSwitch.getRoot().
   */
  @NonNull
  public final ViewLanguageSwitchButtonBinding layoutLanguageSwitch;

  @NonNull
  public final ConstraintLayout layoutSendAsk;

  @NonNull
  public final FrameLayout layoutTab;

  @NonNull
  public final ShapeConstraintLayout layoutTop;

  @NonNull
  public final ShapeConstraintLayout multiModelContainer;

  @NonNull
  public final TabLayout multiModelTabLayout;

  @NonNull
  public final RelativeLayout solveRootView;

  @NonNull
  public final NestedScrollView solveScrollView;

  @NonNull
  public final FennevanInputView fennevanInputView;

  @NonNull
  public final AppCompatTextView tvCurrentModelName;

  @NonNull
  public final AppCompatTextView tvVip;

  @NonNull
  public final RoundCornerImageView viewImage;

  @NonNull
  public final View viewTop;

  /**
   * Takes every view already resolved. The concrete subclass passes them by position, so
   * reordering these parameters needs the same change in that subclass's super call.
   */
  public ActivitySolveyStreamDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AnswerFeedbackButtonsView answerFeedbackButtons,
      TabLayout answersIndicator, ViewPager2 answersPager, BlurView blurOcclusion, TextView btnBack,
      ShapeTextView btnStartVip, AppCompatImageView ivMoreAISparkle, AppCompatImageView ivVipTop,
      ConstraintLayout layoutAnswerOcclusion, ShapeFrameLayout layoutImage,
      ViewLanguageSwitchButtonBinding layoutLanguageSwitch, ConstraintLayout layoutSendAsk,
      FrameLayout layoutTab, ShapeConstraintLayout layoutTop,
      ShapeConstraintLayout multiModelContainer, TabLayout multiModelTabLayout,
      RelativeLayout solveRootView, NestedScrollView solveScrollView,
      FennevanInputView fennevanInputView, AppCompatTextView tvCurrentModelName,
      AppCompatTextView tvVip, RoundCornerImageView viewImage, View viewTop) {
    // The base class stores the component and root and allocates its field-listener slots from
    // _localFieldCount before the fields below are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.answerFeedbackButtons = answerFeedbackButtons;
    this.answersIndicator = answersIndicator;
    this.answersPager = answersPager;
    this.blurOcclusion = blurOcclusion;
    this.btnBack = btnBack;
    this.btnStartVip = btnStartVip;
    this.ivMoreAISparkle = ivMoreAISparkle;
    this.ivVipTop = ivVipTop;
    this.layoutAnswerOcclusion = layoutAnswerOcclusion;
    this.layoutImage = layoutImage;
    this.layoutLanguageSwitch = layoutLanguageSwitch;
    this.layoutSendAsk = layoutSendAsk;
    this.layoutTab = layoutTab;
    this.layoutTop = layoutTop;
    this.multiModelContainer = multiModelContainer;
    this.multiModelTabLayout = multiModelTabLayout;
    this.solveRootView = solveRootView;
    this.solveScrollView = solveScrollView;
    this.fennevanInputView = fennevanInputView;
    this.tvCurrentModelName = tvCurrentModelName;
    this.tvVip = tvVip;
    this.viewImage = viewImage;
    this.viewTop = viewTop;
  }

  @NonNull
  public static ActivitySolveyStreamDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the library's default component, which is null unless the app installed one with
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySolveyStreamDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the one-argument form, but the caller chooses a parent. With attachToRoot true, the
    // inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySolveyStreamDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource through the data-binding library and returns
    // its binding object, cast to this type.
    return ViewDataBinding.<ActivitySolveyStreamDetailBinding>inflateInternal(inflater, R.layout.activity_solvey_stream_detail, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySolveyStreamDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the returned tree is detached and the root's
    // layout params from XML are not resolved against a parent.
    return ViewDataBinding.<ActivitySolveyStreamDetailBinding>inflateInternal(inflater, R.layout.activity_solvey_stream_detail, null, false, component);
  }

  public static ActivitySolveyStreamDetailBinding bind(@NonNull View view) {
    // For a view already inflated from this layout, such as one set with setContentView; the view
    // must be that layout's root.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySolveyStreamDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library matches the view against the layout id and returns its binding, and the cast
    // relies on that id being this layout's.
    return (ActivitySolveyStreamDetailBinding)bind(component, view, R.layout.activity_solvey_stream_detail);
  }
}
