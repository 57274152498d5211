/*
 * Holds typed references to the views of the activity_vip_more_ai_buy layout, so calling code can
 * reach them without findViewById lookups. The static inflate methods build a new view tree from
 * that layout, and the bind methods wrap a tree that already exists. Both routes end in the
 * ViewDataBinding base class, which creates the concrete binding for the layout and returns it as
 * this type. Every reference is final and is assigned once in the constructor, so a binding always
 * points at the one view tree it was created for.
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
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.AIModeContrastView;
import com.jalvofen.panda.ui.view.TitleView;
import com.jalvofen.panda.ui.view.VipAIContrastView;

import me.grantland.widget.AutofitTextView;

/**
 * Abstract, so callers get instances only through inflate or bind. Those return a subclass such as
 * ActivityVipMoreAiBuyBindingImpl, which finds the views and runs the binding cycle.
 */
public abstract class ActivityVipMoreAiBuyBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomButtonArea;

  @NonNull
  public final ShapeTextView btnStartTrial;

  /**
   * This is a ConstraintLayout Group, not a view that draws anything. Changing its visibility
   * changes the visibility of every view it references in the layout.
   */
  @NonNull
  public final Group ivTopIcon;

  @NonNull
  public final AppCompatImageView ivTopIconCenter;

  @NonNull
  public final AppCompatImageView ivTopIconRight;

  @NonNull
  public final ShapeLinearLayout layoutPlan12OfferCard;

  @NonNull
  public final ShapeLinearLayout layoutPlan1OfferCard;

  @NonNull
  public final LinearLayout layoutPlanModule;

  /**
   * Outermost view of the layout. The subclass takes it from slot 0 of its bindings array rather
   * than from an id lookup.
   */
  @NonNull
  public final ConstraintLayout layoutVipRoot;

  @NonNull
  public final View placeholderView;

  @NonNull
  public final ShapeLinearLayout plan12Months;

  @NonNull
  public final ShapeLinearLayout plan1Month;

  @NonNull
  public final ShapeLinearLayout plan6Month;

  @NonNull
  public final VipAIContrastView priceContrastView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final ConstraintLayout topInfoArea;

  @NonNull
  public final AutofitTextView tv12MothFree;

  @NonNull
  public final AutofitTextView tv1MothFree;

  @NonNull
  public final AutofitTextView tv3MothFree;

  @NonNull
  public final AppCompatTextView tvCancelTips;

  @NonNull
  public final AutofitTextView tvPlan12MothPrice;

  @NonNull
  public final AutofitTextView tvPlan12Price;

  @NonNull
  public final AppCompatTextView tvPlan12TimeUnit;

  @NonNull
  public final AppCompatTextView tvPlan12Unit;

  @NonNull
  public final AutofitTextView tvPlan1MothPrice;

  @NonNull
  public final AutofitTextView tvPlan1Price;

  @NonNull
  public final AppCompatTextView tvPlan1TimeUnit;

  @NonNull
  public final AppCompatTextView tvPlan1Unit;

  @NonNull
  public final AutofitTextView tvPlan3MothPrice;

  @NonNull
  public final AutofitTextView tvPlan3Price;

  @NonNull
  public final AppCompatTextView tvPlan3TimeUnit;

  @NonNull
  public final AppCompatTextView tvPlan3Unit;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvVipDescription;

  @NonNull
  public final AIModeContrastView viewFAQ;

  @NonNull
  public final View viewTop;

  /**
   * Takes every view already found and cast by the subclass. The subclass must pass arguments in
   * exactly this order, because reordering the many same-typed AutofitTextView and
   * AppCompatTextView parameters would compile and silently swap views.
   */
  public ActivityVipMoreAiBuyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomButtonArea, ShapeTextView btnStartTrial, Group ivTopIcon,
      AppCompatImageView ivTopIconCenter, AppCompatImageView ivTopIconRight,
      ShapeLinearLayout layoutPlan12OfferCard, ShapeLinearLayout layoutPlan1OfferCard,
      LinearLayout layoutPlanModule, ConstraintLayout layoutVipRoot, View placeholderView,
      ShapeLinearLayout plan12Months, ShapeLinearLayout plan1Month, ShapeLinearLayout plan6Month,
      VipAIContrastView priceContrastView, NestedScrollView scrollView, TitleView titleView,
      ConstraintLayout topInfoArea, AutofitTextView tv12MothFree, AutofitTextView tv1MothFree,
      AutofitTextView tv3MothFree, AppCompatTextView tvCancelTips,
      AutofitTextView tvPlan12MothPrice, AutofitTextView tvPlan12Price,
      AppCompatTextView tvPlan12TimeUnit, AppCompatTextView tvPlan12Unit,
      AutofitTextView tvPlan1MothPrice, AutofitTextView tvPlan1Price,
      AppCompatTextView tvPlan1TimeUnit, AppCompatTextView tvPlan1Unit,
      AutofitTextView tvPlan3MothPrice, AutofitTextView tvPlan3Price,
      AppCompatTextView tvPlan3TimeUnit, AppCompatTextView tvPlan3Unit,
      AppCompatTextView tvSubTitle, AppCompatTextView tvTitle, AppCompatTextView tvVipDescription,
      AIModeContrastView viewFAQ, View viewTop) {
    // _localFieldCount sizes the base class's table of observed fields; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonArea = bottomButtonArea;
    this.btnStartTrial = btnStartTrial;
    this.ivTopIcon = ivTopIcon;
    this.ivTopIconCenter = ivTopIconCenter;
    this.ivTopIconRight = ivTopIconRight;
    this.layoutPlan12OfferCard = layoutPlan12OfferCard;
    this.layoutPlan1OfferCard = layoutPlan1OfferCard;
    this.layoutPlanModule = layoutPlanModule;
    this.layoutVipRoot = layoutVipRoot;
    this.placeholderView = placeholderView;
    this.plan12Months = plan12Months;
    this.plan1Month = plan1Month;
    this.plan6Month = plan6Month;
    this.priceContrastView = priceContrastView;
    this.scrollView = scrollView;
    this.titleView = titleView;
    this.topInfoArea = topInfoArea;
    this.tv12MothFree = tv12MothFree;
    this.tv1MothFree = tv1MothFree;
    this.tv3MothFree = tv3MothFree;
    this.tvCancelTips = tvCancelTips;
    this.tvPlan12MothPrice = tvPlan12MothPrice;
    this.tvPlan12Price = tvPlan12Price;
    this.tvPlan12TimeUnit = tvPlan12TimeUnit;
    this.tvPlan12Unit = tvPlan12Unit;
    this.tvPlan1MothPrice = tvPlan1MothPrice;
    this.tvPlan1Price = tvPlan1Price;
    this.tvPlan1TimeUnit = tvPlan1TimeUnit;
    this.tvPlan1Unit = tvPlan1Unit;
    this.tvPlan3MothPrice = tvPlan3MothPrice;
    this.tvPlan3Price = tvPlan3Price;
    this.tvPlan3TimeUnit = tvPlan3TimeUnit;
    this.tvPlan3Unit = tvPlan3Unit;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.tvVipDescription = tvVipDescription;
    this.viewFAQ = viewFAQ;
    this.viewTop = viewTop;
  }

  @NonNull
  public static ActivityVipMoreAiBuyBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default binding component, which is null unless the app installed one
    // with DataBindingUtil.setDefaultComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityVipMoreAiBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies the layout parameters for the new tree; with attachToRoot true, the tree is
    // also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVipMoreAiBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here or in the overload below it. The layout id fixes which XML
    // is inflated, and the base class picks the binding subclass registered for that layout.
    return ViewDataBinding.<ActivityVipMoreAiBuyBinding>inflateInternal(inflater, R.layout.activity_vip_more_ai_buy, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityVipMoreAiBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the new tree stays detached and gets no layout parameters from
    // a parent.
    return ViewDataBinding.<ActivityVipMoreAiBuyBinding>inflateInternal(inflater, R.layout.activity_vip_more_ai_buy, null, false, component);
  }

  /**
   * For a tree already inflated from activity_vip_more_ai_buy, for example by setContentView. No
   * new views are created.
   */
  public static ActivityVipMoreAiBuyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVipMoreAiBuyBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding class is built around the view. The cast holds because
    // that class extends this one.
    return (ActivityVipMoreAiBuyBinding)bind(component, view, R.layout.activity_vip_more_ai_buy);
  }
}
