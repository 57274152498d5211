/*
 * Holds direct references to the views of the activity_vip_month_year_offer layout. These are the
 * title bar and an offer animation, an hour, minute and second countdown row, and an offer card
 * comparing old and new prices with their period labels. The rest are two comparison views and a
 * bottom area with the trial button and a view-all-plans link. Callers get an instance by
 * inflating the layout through an inflate overload or by wrapping an existing tree with bind.
 * Every path reaches ViewDataBinding with the layout id fixed, and
 * ActivityVipMonthYearOfferBindingImpl fills the fields. The fields are final, so a binding stays
 * tied to the one tree it was built for.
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
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.AIModeContrastView;
import com.jalvofen.panda.ui.view.TitleView;
import com.jalvofen.panda.ui.view.VipAIContrastView;

import me.grantland.widget.AutofitTextView;

/**
 * Abstract: the subclass carries the dirty-flag bookkeeping, while this level only exposes views
 * and factory methods.
 */
public abstract class ActivityVipMonthYearOfferBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomButtonArea;

  @NonNull
  public final ShapeTextView btnStartTrial;

  @NonNull
  public final AppCompatImageView ivOfferTag;

  @NonNull
  public final ConstraintLayout layoutOfferCard;

  @NonNull
  public final ShapeLinearLayout layoutPriceCompare;

  @NonNull
  public final LinearLayout layoutTimer;

  /**
   * layoutVipRoot is slot 0 in the subclass, the top of the tree, so it is the view getRoot()
   * returns. Unlike in ActivityVipBuyBinding, it is a ConstraintLayout here.
   */
  @NonNull
  public final ConstraintLayout layoutVipRoot;

  @NonNull
  public final LottieAnimationView lottieOffer;

  @NonNull
  public final VipAIContrastView priceContrastView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TitleView titleView;

  /**
   * tvHour, tvMinute and tvSecond are separate views, so each countdown unit has to be set on its
   * own.
   */
  @NonNull
  public final ShapeTextView tvHour;

  @NonNull
  public final ShapeTextView tvMinute;

  @NonNull
  public final AutofitTextView tvNewPrice;

  @NonNull
  public final AppCompatTextView tvNewPriceTime;

  @NonNull
  public final AppCompatTextView tvOfferTag;

  @NonNull
  public final AutofitTextView tvOldPrice;

  @NonNull
  public final AppCompatTextView tvOldPriceTime;

  @NonNull
  public final ShapeTextView tvSecond;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvViewAllPlans;

  @NonNull
  public final AutofitTextView tvVipDescription;

  @NonNull
  public final AppCompatTextView tvVipOfferBottom;

  /**
   * In this layout the field named viewFAQ holds an AIModeContrastView, while in
   * ActivityVipBuyBinding it is a FaqAreaView. Code that uses both screens cannot treat the two
   * viewFAQ fields as one type.
   */
  @NonNull
  public final AIModeContrastView viewFAQ;

  public ActivityVipMonthYearOfferBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bottomButtonArea, ShapeTextView btnStartTrial,
      AppCompatImageView ivOfferTag, ConstraintLayout layoutOfferCard,
      ShapeLinearLayout layoutPriceCompare, LinearLayout layoutTimer,
      ConstraintLayout layoutVipRoot, LottieAnimationView lottieOffer,
      VipAIContrastView priceContrastView, NestedScrollView scrollView, TitleView titleView,
      ShapeTextView tvHour, ShapeTextView tvMinute, AutofitTextView tvNewPrice,
      AppCompatTextView tvNewPriceTime, AppCompatTextView tvOfferTag, AutofitTextView tvOldPrice,
      AppCompatTextView tvOldPriceTime, ShapeTextView tvSecond, AppCompatTextView tvTitle,
      AppCompatTextView tvViewAllPlans, AutofitTextView tvVipDescription,
      AppCompatTextView tvVipOfferBottom, AIModeContrastView viewFAQ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonArea = bottomButtonArea;
    this.btnStartTrial = btnStartTrial;
    this.ivOfferTag = ivOfferTag;
    this.layoutOfferCard = layoutOfferCard;
    this.layoutPriceCompare = layoutPriceCompare;
    this.layoutTimer = layoutTimer;
    this.layoutVipRoot = layoutVipRoot;
    this.lottieOffer = lottieOffer;
    this.priceContrastView = priceContrastView;
    this.scrollView = scrollView;
    this.titleView = titleView;
    this.tvHour = tvHour;
    this.tvMinute = tvMinute;
    this.tvNewPrice = tvNewPrice;
    this.tvNewPriceTime = tvNewPriceTime;
    this.tvOfferTag = tvOfferTag;
    this.tvOldPrice = tvOldPrice;
    this.tvOldPriceTime = tvOldPriceTime;
    this.tvSecond = tvSecond;
    this.tvTitle = tvTitle;
    this.tvViewAllPlans = tvViewAllPlans;
    this.tvVipDescription = tvVipDescription;
    this.tvVipOfferBottom = tvVipOfferBottom;
    this.viewFAQ = viewFAQ;
  }

  /**
   * No parent, no attach and the default component, so the top view's layout params are not
   * resolved against a container.
   */
  @NonNull
  public static ActivityVipMonthYearOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies LayoutParams when attachToRoot is false, and it also receives the tree when
   * attachToRoot is true.
   */
  @NonNull
  public static ActivityVipMonthYearOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends here with the fixed layout id.
   */
  @Deprecated
  @NonNull
  public static ActivityVipMonthYearOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVipMonthYearOfferBinding>inflateInternal(inflater, R.layout.activity_vip_month_year_offer, root, attachToRoot, component);
  }

  /**
   * Equivalent to the four-argument form with a null parent and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ActivityVipMonthYearOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVipMonthYearOfferBinding>inflateInternal(inflater, R.layout.activity_vip_month_year_offer, null, false, component);
  }

  /**
   * For a tree that is already inflated, such as one passed to setContentView; the view must be
   * the root of this layout.
   */
  public static ActivityVipMonthYearOfferBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVipMonthYearOfferBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the general result, and the layout id lets the library choose the class
    // that matches this layout.
    return (ActivityVipMonthYearOfferBinding)bind(component, view, R.layout.activity_vip_month_year_offer);
  }
}
