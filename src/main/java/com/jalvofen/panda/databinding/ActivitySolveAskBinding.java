/*
 * Exposes nine typed view fields for the follow-up question screen layout, activity_solve_ask, and
 * static factories that inflate that layout or bind a view that is already inflated. The overloads
 * without a component read DataBindingUtil's default component, which may be null, and forward to
 * their deprecated versions. Those versions call ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_solve_ask, so the layout id decides which implementation is built. The
 * generated subclass casts its mapped slots and fills every field through the protected
 * constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.FennevanInputView;
import com.jalvofen.panda.ui.view.TitleView;

/**
 * Holds one typed reference per ID'd view in activity_solve_ask (the follow-up question screen).
 */
public abstract class ActivitySolveAskBinding extends ViewDataBinding {
  /**
   * A project view type, so the cast in the subclass depends on the layout declaring this exact
   * class.
   */
  @NonNull
  public final FennevanInputView fennevanInputView;

  @NonNull
  public final LinearLayout layoutBottomFast;

  @NonNull
  public final LinearLayout layoutCore;

  /**
   * A ShapeLinearLayout rather than a plain LinearLayout, as is layoutWrong; the declared field
   * type must match the view class in the layout.
   */
  @NonNull
  public final ShapeLinearLayout layoutExplain;

  @NonNull
  public final LinearLayout layoutMsg;

  /**
   * The only scroll container among the fields.
   */
  @NonNull
  public final ScrollView layoutScrollAsk;

  @NonNull
  public final LinearLayout layoutSendAsk;

  @NonNull
  public final ShapeLinearLayout layoutWrong;

  @NonNull
  public final TitleView titleView;

  /**
   * The parameter order is part of the contract with the generated subclass, which passes its
   * slots 1 to 9 in this same sequence.
   */
  protected ActivitySolveAskBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FennevanInputView fennevanInputView,
      LinearLayout layoutBottomFast,
      LinearLayout layoutCore,
      ShapeLinearLayout layoutExplain,
      LinearLayout layoutMsg,
      ScrollView layoutScrollAsk,
      LinearLayout layoutSendAsk,
      ShapeLinearLayout layoutWrong,
      TitleView titleView) {
    // Hands the component, root and observed-field count to ViewDataBinding before the view fields
    // are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.fennevanInputView = fennevanInputView;
    this.layoutBottomFast = layoutBottomFast;
    this.layoutCore = layoutCore;
    this.layoutExplain = layoutExplain;
    this.layoutMsg = layoutMsg;
    this.layoutScrollAsk = layoutScrollAsk;
    this.layoutSendAsk = layoutSendAsk;
    this.layoutWrong = layoutWrong;
    this.titleView = titleView;
  }

  /**
   * Adds the layout to root only when attachToRoot is true; otherwise a non-null root only
   * supplies layout parameters.
   */
  @NonNull
  public static ActivitySolveAskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.activity_solve_ask and returns the binding that the given component creates
   * for it.
   */
  @NonNull
  @Deprecated
  public static ActivitySolveAskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySolveAskBinding>inflateInternal(inflater, R.layout.activity_solve_ask, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySolveAskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySolveAskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the root view is left without a parent's layout parameters.
    return ViewDataBinding.<ActivitySolveAskBinding>inflateInternal(inflater, R.layout.activity_solve_ask, null, false, component);
  }

  /**
   * For a view already inflated from activity_solve_ask; the view must be that layout's root.
   */
  public static ActivitySolveAskBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySolveAskBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id selects this class's implementation.
    return (ActivitySolveAskBinding)bind(component, view, R.layout.activity_solve_ask);
  }
}
