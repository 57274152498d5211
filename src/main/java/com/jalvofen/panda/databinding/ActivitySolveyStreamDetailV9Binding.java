/*
 * Declares typed view references for the v9 stream-detail layout and the static entry points that
 * either inflate it or attach to a view that already exists. It follows the same pattern as
 * ActivitySolveyStreamDetailBinding, but every inflate and bind call points at
 * R.layout.activity_solvey_stream_detail_v9, so the library returns the binding for that layout.
 * Two fields are nested bindings for included layouts rather than views. The constructor is the
 * only place any field is set.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.v9.AnnotationEntryView;
import com.jalvofen.panda.ui.detail.v9.ThinkingView;
import com.jalvofen.panda.ui.view.AnswerFeedbackButtonsView;
import com.jalvofen.panda.ui.view.RoundCornerImageView;
import com.jalvofen.panda.ui.view.FennevanInputView;

import eightbitlab.com.blurview.BlurView;

/**
 * Abstract so that the library can supply the subclass that resolves these views from the inflated
 * tree and passes them to the constructor.
 */
public abstract class ActivitySolveyStreamDetailV9Binding extends ViewDataBinding {
  @NonNull
  public final AnnotationEntryView annotationEntryView;

  @NonNull
  public final AnswerFeedbackButtonsView answerFeedbackButtons;

  @NonNull
  public final ViewPager2 answersPager;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BlurView blurOcclusion;

  /**
   * Here btnBack is an AppCompatImageView, while ActivitySolveyStreamDetailBinding types it as a
   * TextView, so code shared between the two bindings cannot call setText on it.
   */
  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final ShapeTextView btnStartVip;

  @NonNull
  public final AppCompatImageView ivVipTop;

  @NonNull
  public final ConstraintLayout layoutAnswerOcclusion;

  @NonNull
  public final ShapeFrameLayout layoutAnswersPager;

  @NonNull
  public final ShapeFrameLayout layoutImage;

  /**
   * A nested binding for an included layout: its views are reached through it, not directly on
   * this binding.
   */
  @NonNull
  public final ViewLanguageSwitchButtonBinding layoutLanguageSwitch;

  @NonNull
  public final ShapeConstraintLayout layoutSendAsk;

  @NonNull
  public final ConstraintLayout layoutSolveRoot;

  @NonNull
  public final ShapeConstraintLayout layoutTop;

  @NonNull
  public final ShapeConstraintLayout multiModelContainer;

  /**
   * This is the second nested binding. Like layoutLanguageSwitch, its root view is available
   * through getRoot().
   */
  @NonNull
  public final ViewSolveModelSelectorEntryBinding navModelSelectorEntry;

  /**
   * solveRootView is a CoordinatorLayout here but a RelativeLayout in
   * ActivitySolveyStreamDetailBinding, so layout params built for one do not fit the other.
   */
  @NonNull
  public final CoordinatorLayout solveRootView;

  @NonNull
  public final FennevanInputView fennevanInputView;

  @NonNull
  public final ThinkingView thinkingView;

  @NonNull
  public final ShapeTextView tvPhotoIndicator;

  @NonNull
  public final AppCompatTextView tvVip;

  @NonNull
  public final RoundCornerImageView viewImage;

  /**
   * This is a second ViewPager2, separate from answersPager, so adapters and page callbacks must
   * go on the pager the caller intends.
   */
  @NonNull
  public final ViewPager2 vpMultiPhoto;

  /**
   * Receives every resolved view by position from the subclass, so changing the parameter order
   * needs the same change in the subclass's super call.
   */
  public ActivitySolveyStreamDetailV9Binding(Object _bindingComponent, View _root,
      int _localFieldCount, AnnotationEntryView annotationEntryView,
      AnswerFeedbackButtonsView answerFeedbackButtons, ViewPager2 answersPager,
      AppBarLayout appBarLayout, BlurView blurOcclusion, AppCompatImageView btnBack,
      ShapeTextView btnStartVip, AppCompatImageView ivVipTop,
      ConstraintLayout layoutAnswerOcclusion, ShapeFrameLayout layoutAnswersPager,
      ShapeFrameLayout layoutImage, ViewLanguageSwitchButtonBinding layoutLanguageSwitch,
      ShapeConstraintLayout layoutSendAsk, ConstraintLayout layoutSolveRoot,
      ShapeConstraintLayout layoutTop, ShapeConstraintLayout multiModelContainer,
      ViewSolveModelSelectorEntryBinding navModelSelectorEntry, CoordinatorLayout solveRootView,
      FennevanInputView fennevanInputView, ThinkingView thinkingView, ShapeTextView tvPhotoIndicator,
      AppCompatTextView tvVip, RoundCornerImageView viewImage, ViewPager2 vpMultiPhoto) {
    // The base class keeps the root and component and allocates its listener slots from
    // _localFieldCount before the fields are filled.
    super(_bindingComponent, _root, _localFieldCount);
    this.annotationEntryView = annotationEntryView;
    this.answerFeedbackButtons = answerFeedbackButtons;
    this.answersPager = answersPager;
    this.appBarLayout = appBarLayout;
    this.blurOcclusion = blurOcclusion;
    this.btnBack = btnBack;
    this.btnStartVip = btnStartVip;
    this.ivVipTop = ivVipTop;
    this.layoutAnswerOcclusion = layoutAnswerOcclusion;
    this.layoutAnswersPager = layoutAnswersPager;
    this.layoutImage = layoutImage;
    this.layoutLanguageSwitch = layoutLanguageSwitch;
    this.layoutSendAsk = layoutSendAsk;
    this.layoutSolveRoot = layoutSolveRoot;
    this.layoutTop = layoutTop;
    this.multiModelContainer = multiModelContainer;
    this.navModelSelectorEntry = navModelSelectorEntry;
    this.solveRootView = solveRootView;
    this.fennevanInputView = fennevanInputView;
    this.thinkingView = thinkingView;
    this.tvPhotoIndicator = tvPhotoIndicator;
    this.tvVip = tvVip;
    this.viewImage = viewImage;
    this.vpMultiPhoto = vpMultiPhoto;
  }

  @NonNull
  public static ActivitySolveyStreamDetailV9Binding inflate(@NonNull LayoutInflater inflater) {
    // Gets the default component through DataBindingUtil, which is null unless the app has set
    // one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySolveyStreamDetailV9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root; otherwise root only supplies the
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySolveyStreamDetailV9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the v9 layout through the library and casts the resulting binding to this type.
    return ViewDataBinding.<ActivitySolveyStreamDetailV9Binding>inflateInternal(inflater, R.layout.activity_solvey_stream_detail_v9, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySolveyStreamDetailV9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the inflated tree is detached and the root's layout params from XML are
    // not resolved against a parent.
    return ViewDataBinding.<ActivitySolveyStreamDetailV9Binding>inflateInternal(inflater, R.layout.activity_solvey_stream_detail_v9, null, false, component);
  }

  public static ActivitySolveyStreamDetailV9Binding bind(@NonNull View view) {
    // Wraps a view already inflated from the v9 layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySolveyStreamDetailV9Binding bind(@NonNull View view,
      @Nullable Object component) {
    // The library looks up the binding by the v9 layout id, so the cast holds only when the view
    // is the root of that layout.
    return (ActivitySolveyStreamDetailV9Binding)bind(component, view, R.layout.activity_solvey_stream_detail_v9);
  }
}
