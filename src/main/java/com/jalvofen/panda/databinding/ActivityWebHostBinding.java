/*
 * Exposes the fragment container of activity_web_host as a typed field, plus static factories that
 * inflate that layout or bind a view that is already inflated. The overloads without a component
 * use DataBindingUtil's default component and delegate to deprecated ones that call
 * ViewDataBinding with R.layout.activity_web_host.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.jalvofen.panda.R;

/**
 * Holds one typed reference per ID'd view in activity_web_host (the host of a web page fragment).
 */
public abstract class ActivityWebHostBinding extends ViewDataBinding {
  /**
   * Filled from the view with id webHost; the layout must declare it as a FragmentContainerView.
   */
  @NonNull
  public final FragmentContainerView webHost;

  /**
   * Called by the generated subclass with its mapped container view.
   */
  protected ActivityWebHostBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView webHost) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webHost = webHost;
  }

  @NonNull
  public static ActivityWebHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated layout joins root; otherwise a non-null root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWebHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityWebHostBinding>inflateInternal(inflater, R.layout.activity_web_host, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWebHostBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWebHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityWebHostBinding>inflateInternal(inflater, R.layout.activity_web_host, null, false, component);
  }

  /**
   * Binds a view already inflated from activity_web_host; it must be that layout's root.
   */
  public static ActivityWebHostBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebHostBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the implementation, so the downcast holds.
    return (ActivityWebHostBinding)bind(component, view, R.layout.activity_web_host);
  }
}
