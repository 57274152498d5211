/*
 * Base binding for the e-mail link sign-in layout. Its five final view fields are set once by the
 * constructor. The inflate and bind overloads route to ViewDataBinding with
 * R.layout.activity_email_link_login, filling in DataBindingUtil's default component when none is
 * given. ActivityEmailLinkLoginBindingImpl supplies the mapped views and the binding pass.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

/**
 * Holds one typed reference per ID'd view in activity_email_link_login (the e-mail sign-in link screen).
 */
public abstract class ActivityEmailLinkLoginBinding extends ViewDataBinding {
  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvEmailError;

  @NonNull
  public final TextView tvSendLink;

  @NonNull
  public final TextView tvWaiting;

  /**
   * Arguments must arrive in the slot order that ActivityEmailLinkLoginBindingImpl uses, from
   * etEmail in slot 1 through tvWaiting in slot 5. Swapping the three TextViews would still
   * compile but bind the wrong views.
   */
  protected ActivityEmailLinkLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etEmail,
      ImageView ivBack,
      TextView tvEmailError,
      TextView tvSendLink,
      TextView tvWaiting) {
    // _localFieldCount is the number of observable fields watched; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.etEmail = etEmail;
    this.ivBack = ivBack;
    this.tvEmailError = tvEmailError;
    this.tvSendLink = tvSendLink;
    this.tvWaiting = tvWaiting;
  }

  @NonNull
  public static ActivityEmailLinkLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * All three-argument inflate calls end here; attachToRoot false only borrows root's layout
   * params.
   */
  @NonNull
  @Deprecated
  public static ActivityEmailLinkLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailLinkLoginBinding>inflateInternal(inflater, R.layout.activity_email_link_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEmailLinkLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the view is returned detached.
   */
  @NonNull
  @Deprecated
  public static ActivityEmailLinkLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailLinkLoginBinding>inflateInternal(inflater, R.layout.activity_email_link_login, null, false, component);
  }

  public static ActivityEmailLinkLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from this layout instead of inflating a new one.
   */
  @Deprecated
  public static ActivityEmailLinkLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityEmailLinkLoginBinding)bind(component, view, R.layout.activity_email_link_login);
  }
}
