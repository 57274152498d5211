/*
 * Declares the typed data binding for the fragment_me layout. It holds seventeen view references,
 * including a login button, a scan button, an avatar, a user name, settings item rows, VIP
 * purchase areas and a purchased-VIP view. An implementing subclass receives the views from the
 * data binding runtime and passes them through the constructor; nothing here looks them up. The
 * static `inflate` and `bind` methods delegate to `ViewDataBinding` with `R.layout.fragment_me`,
 * using `DataBindingUtil.getDefaultComponent()` when no component is given.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.flyjingfish.gradienttextviewlib.GradientTextView;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.MeMoreItemView;
import com.jalvofen.panda.ui.view.RoundCornerImageView;
import com.jalvofen.panda.ui.view.VipPurchasedView;

import me.grantland.widget.AutofitTextView;

public abstract class FragmentMeBinding extends ViewDataBinding {
  @NonNull
  public final ShapeTextView btnLogin;

  @NonNull
  public final AppCompatImageButton btnScan;

  @NonNull
  public final ConstraintLayout headerContainer;

  /**
   * One of five fields of type `MeMoreItemView` (about, appearance, feedback, language, logout),
   * told apart only by name and constructor position.
   */
  @NonNull
  public final MeMoreItemView itemAbout;

  @NonNull
  public final MeMoreItemView itemAppearance;

  @NonNull
  public final MeMoreItemView itemFeedback;

  @NonNull
  public final MeMoreItemView itemLanguage;

  @NonNull
  public final MeMoreItemView itemLogout;

  @NonNull
  public final RoundCornerImageView ivAvatar;

  /**
   * Typed as a plain `View`, so code using it gets only `View` methods unless it casts.
   */
  @NonNull
  public final View ivTop;

  @NonNull
  public final ShapeLinearLayout layoutBuy;

  @NonNull
  public final ShapeConstraintLayout layoutNotVip;

  @NonNull
  public final ShapeLinearLayout layoutPlus;

  @NonNull
  public final AutofitTextView tvBuy;

  @NonNull
  public final TextView tvUserName;

  /**
   * Uses `GradientTextView` from a third-party library, so callers can use that class's API
   * directly.
   */
  @NonNull
  public final GradientTextView tvVipTitle;

  @NonNull
  public final VipPurchasedView vipPurchasedView;

  /**
   * Fields are filled by position from these parameters. Several share a type: five
   * `MeMoreItemView`s and two `ShapeLinearLayout`s. An implementation that passes them in the
   * wrong order still compiles but binds the wrong views.
   */
  public FragmentMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeTextView btnLogin, AppCompatImageButton btnScan, ConstraintLayout headerContainer,
      MeMoreItemView itemAbout, MeMoreItemView itemAppearance, MeMoreItemView itemFeedback,
      MeMoreItemView itemLanguage, MeMoreItemView itemLogout, RoundCornerImageView ivAvatar,
      View ivTop, ShapeLinearLayout layoutBuy, ShapeConstraintLayout layoutNotVip,
      ShapeLinearLayout layoutPlus, AutofitTextView tvBuy, TextView tvUserName,
      GradientTextView tvVipTitle, VipPurchasedView vipPurchasedView) {
    // `_localFieldCount` tells `ViewDataBinding` how many observable local fields the
    // implementation tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.btnScan = btnScan;
    this.headerContainer = headerContainer;
    this.itemAbout = itemAbout;
    this.itemAppearance = itemAppearance;
    this.itemFeedback = itemFeedback;
    this.itemLanguage = itemLanguage;
    this.itemLogout = itemLogout;
    this.ivAvatar = ivAvatar;
    this.ivTop = ivTop;
    this.layoutBuy = layoutBuy;
    this.layoutNotVip = layoutNotVip;
    this.layoutPlus = layoutPlus;
    this.tvBuy = tvBuy;
    this.tvUserName = tvUserName;
    this.tvVipTitle = tvVipTitle;
    this.vipPurchasedView = vipPurchasedView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload with the default component, so the view is inflated
    // with no parent and not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, but with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // `inflateInternal` inflates `R.layout.fragment_me` under `root` when `attachToRoot` is true
    // and returns the binding created for that layout.
    return ViewDataBinding.<FragmentMeBinding>inflateInternal(inflater, R.layout.fragment_me, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and `attachToRoot` false, so the root has no parent until a
    // caller adds it.
    return ViewDataBinding.<FragmentMeBinding>inflateInternal(inflater, R.layout.fragment_me, null, false, component);
  }

  public static FragmentMeBinding bind(@NonNull View view) {
    // Uses the default component so that bindings created here and through `inflate` agree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMeBinding bind(@NonNull View view, @Nullable Object component) {
    // `ViewDataBinding.bind` finds the binding from the view and the `fragment_me` layout id; its
    // general return type is cast to `FragmentMeBinding`.
    return (FragmentMeBinding)bind(component, view, R.layout.fragment_me);
  }
}
