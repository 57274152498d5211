/*
 * Declares the abstract data-binding class for the about-me screen layout, holding a final
 * reference to each view with an id in that layout. Callers get an instance through the static
 * inflate or bind factories, which all pass the layout resource activity_about_me to the data
 * binding library. The library then builds the concrete subclass, which fills these fields through
 * the constructor. Overloads without a component argument supply the library's default component
 * and chain to the deprecated overloads, which do the actual work.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.TitleView;

public abstract class ActivityAboutMeBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrierCore;

  @NonNull
  public final Barrier barrierFeatures;

  @NonNull
  public final Barrier barrierWhy;

  @NonNull
  public final AppCompatImageView ivAboutTop;

  @NonNull
  public final AppCompatImageView ivCore;

  @NonNull
  public final AppCompatImageView ivFeatures;

  @NonNull
  public final AppCompatImageView ivWhy;

  @NonNull
  public final ShapeLinearLayout layoutCore;

  @NonNull
  public final ShapeLinearLayout layoutFeatures;

  @NonNull
  public final NestedScrollView layoutScroll;

  @NonNull
  public final ShapeLinearLayout layoutWhy;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final AppCompatTextView tvAboutBottom;

  @NonNull
  public final AppCompatTextView tvCore;

  @NonNull
  public final AppCompatTextView tvFeatures;

  @NonNull
  public final AppCompatTextView tvPrivacy;

  @NonNull
  public final AppCompatTextView tvTerms;

  @NonNull
  public final AppCompatTextView tvTitleDes;

  @NonNull
  public final AppCompatTextView tvTitleTop;

  @NonNull
  public final AppCompatTextView tvWhy;

  @NonNull
  public final AppCompatTextView tvWhyDes;

  /**
   * Receives views already located by the concrete subclass and stores them in the public fields.
   * The library base constructor gets the binding component, the root view and the count of
   * observed local fields.
   */
  public ActivityAboutMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierCore, Barrier barrierFeatures, Barrier barrierWhy,
      AppCompatImageView ivAboutTop, AppCompatImageView ivCore, AppCompatImageView ivFeatures,
      AppCompatImageView ivWhy, ShapeLinearLayout layoutCore, ShapeLinearLayout layoutFeatures,
      NestedScrollView layoutScroll, ShapeLinearLayout layoutWhy, ConstraintLayout main,
      TitleView titleView, AppCompatTextView tvAboutBottom, AppCompatTextView tvCore,
      AppCompatTextView tvFeatures, AppCompatTextView tvPrivacy, AppCompatTextView tvTerms,
      AppCompatTextView tvTitleDes, AppCompatTextView tvTitleTop, AppCompatTextView tvWhy,
      AppCompatTextView tvWhyDes) {
    // Java requires super to come first, and it ties this binding to its root before any view
    // field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierCore = barrierCore;
    this.barrierFeatures = barrierFeatures;
    this.barrierWhy = barrierWhy;
    this.ivAboutTop = ivAboutTop;
    this.ivCore = ivCore;
    this.ivFeatures = ivFeatures;
    this.ivWhy = ivWhy;
    this.layoutCore = layoutCore;
    this.layoutFeatures = layoutFeatures;
    this.layoutScroll = layoutScroll;
    this.layoutWhy = layoutWhy;
    this.main = main;
    this.titleView = titleView;
    this.tvAboutBottom = tvAboutBottom;
    this.tvCore = tvCore;
    this.tvFeatures = tvFeatures;
    this.tvPrivacy = tvPrivacy;
    this.tvTerms = tvTerms;
    this.tvTitleDes = tvTitleDes;
    this.tvTitleTop = tvTitleTop;
    this.tvWhy = tvWhy;
    this.tvWhyDes = tvWhyDes;
  }

  /**
   * Creates the layout detached: it chains to the component overload, which inflates with a null
   * parent and attachToRoot false.
   */
  @NonNull
  public static ActivityAboutMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates against root. With attachToRoot false the parent only supplies layout parameters,
   * while true also adds the inflated tree to it.
   */
  @NonNull
  public static ActivityAboutMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_about_me and hands the result to the library,
    // which returns the binding for that layout cast to this type.
    return ViewDataBinding.<ActivityAboutMeBinding>inflateInternal(inflater, R.layout.activity_about_me, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityAboutMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAboutMeBinding>inflateInternal(inflater, R.layout.activity_about_me, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from this layout, such as one an activity has set, instead
   * of inflating a new one.
   */
  public static ActivityAboutMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAboutMeBinding bind(@NonNull View view, @Nullable Object component) {
    // The library picks the binding class registered for the layout id, so the cast holds only if
    // the view came from activity_about_me.
    return (ActivityAboutMeBinding)bind(component, view, R.layout.activity_about_me);
  }
}
