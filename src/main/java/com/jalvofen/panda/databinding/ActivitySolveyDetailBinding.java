/*
 * Declares typed fields for four ID'd views of the classic solution detail layout,
 * activity_solvey_detail, plus factories that inflate that layout or attach to a view that is
 * already inflated. The non-deprecated overloads supply DataBindingUtil's default component and
 * forward to deprecated ones that call ViewDataBinding with R.layout.activity_solvey_detail. The
 * generated subclass fills the fields through the protected constructor, in its parameter order.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.HelpfulSolutionView;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

/**
 * Holds one typed reference per ID'd view in activity_solvey_detail (the classic solution detail screen).
 */
public abstract class ActivitySolveyDetailBinding extends ViewDataBinding {
  /**
   * Declared as a TextView, so the view with this id in the layout must be a TextView or a
   * subclass of it.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final LinearLayout lySteps;

  /**
   * A project view type; the layout must declare this class for the subclass's cast to succeed.
   */
  @NonNull
  public final HelpfulSolutionView viewHelpfulSolution;

  @NonNull
  public final RoundCornerImageView viewImage;

  /**
   * Only the generated subclass calls this; _localFieldCount is its number of observed fields.
   */
  protected ActivitySolveyDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnBack,
      LinearLayout lySteps,
      HelpfulSolutionView viewHelpfulSolution,
      RoundCornerImageView viewImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.lySteps = lySteps;
    this.viewHelpfulSolution = viewHelpfulSolution;
    this.viewImage = viewImage;
  }

  @NonNull
  public static ActivitySolveyDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null; the four-argument overload accepts that.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySolveyDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, a non-null root still supplies layout parameters but the view is
    // not added to it.
    return ViewDataBinding.<ActivitySolveyDetailBinding>inflateInternal(inflater, R.layout.activity_solvey_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySolveyDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySolveyDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySolveyDetailBinding>inflateInternal(inflater, R.layout.activity_solvey_detail, null, false, component);
  }

  /**
   * Binds a view already inflated from activity_solvey_detail; it must be that layout's root.
   */
  public static ActivitySolveyDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySolveyDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the implementation, which is why the downcast holds.
    return (ActivitySolveyDetailBinding)bind(component, view, R.layout.activity_solvey_detail);
  }
}
