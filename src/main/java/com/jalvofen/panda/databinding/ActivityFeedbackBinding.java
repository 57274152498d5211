/*
 * Holds typed references to the views of the feedback layout and provides static factories that
 * either inflate that layout or attach to a view already inflated from it. Each factory without a
 * component argument fetches the default binding component from DataBindingUtil and forwards it to
 * the overload that takes one. That overload hands the layout id to ViewDataBinding. A concrete
 * subclass finds the views and passes them to the constructor, which stores each one once in a
 * final field.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.view.ShapeEditText;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.SubmitButton;

public abstract class ActivityFeedbackBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final SubmitButton btnSubmit;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ShapeEditText etContent;

  @NonNull
  public final RelativeLayout headerTitle;

  @NonNull
  public final AppCompatImageView icSolvi;

  @NonNull
  public final TextView tvHit;

  @NonNull
  public final TextView tvJishu;

  /**
   * The first three arguments go straight to ViewDataBinding. The view arguments follow the order
   * of the fields and must already have been located in the inflated tree.
   */
  public ActivityFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnBack, SubmitButton btnSubmit, CardView cardView, ShapeEditText etContent,
      RelativeLayout headerTitle, AppCompatImageView icSolvi, TextView tvHit, TextView tvJishu) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.cardView = cardView;
    this.etContent = etContent;
    this.headerTitle = headerTitle;
    this.icSolvi = icSolvi;
    this.tvHit = tvHit;
    this.tvJishu = tvJishu;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Whatever component DataBindingUtil holds as its default is used, so a component installed
    // with setDefaultComponent applies to every binding made this way.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the feedback layout through the data binding machinery. When attachToRoot is true
    // the new views are added to root, and root also supplies the layout parameters for the new
    // root view.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is detached; the caller must add it to a
    // parent or set it as the content view.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, null, false, component);
  }

  public static ActivityFeedbackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view tree that was inflated from the feedback layout. The result is cast to this
    // type, so the view must come from that layout.
    return (ActivityFeedbackBinding)bind(component, view, R.layout.activity_feedback);
  }
}
