/*
 * Base binding for the e-mail and password sign-in layout. Its nine final view fields, from the
 * two input fields to the two error texts, are set once by the constructor. The inflate and bind
 * overloads route to ViewDataBinding with R.layout.activity_email_login, filling in
 * DataBindingUtil's default component when none is given. ActivityEmailLoginBindingImpl supplies
 * the mapped views.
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
 * Holds one typed reference per ID'd view in activity_email_login (the e-mail and password sign-in screen).
 */
public abstract class ActivityEmailLoginBinding extends ViewDataBinding {
  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivFb;

  @NonNull
  public final ImageView ivGp;

  @NonNull
  public final ImageView ivPwd;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvEmailError;

  @NonNull
  public final TextView tvPasswordError;

  /**
   * Arguments must come in the slot order that ActivityEmailLoginBindingImpl uses, from etEmail in
   * slot 1 through tvPasswordError in slot 9. The two EditTexts, four ImageViews and three
   * TextViews each share a type, so swapping any two of a kind would compile and bind the wrong
   * view.
   */
  protected ActivityEmailLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etEmail,
      EditText etPassword,
      ImageView ivBack,
      ImageView ivFb,
      ImageView ivGp,
      ImageView ivPwd,
      TextView tvContinue,
      TextView tvEmailError,
      TextView tvPasswordError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.ivBack = ivBack;
    this.ivFb = ivFb;
    this.ivGp = ivGp;
    this.ivPwd = ivPwd;
    this.tvContinue = tvContinue;
    this.tvEmailError = tvEmailError;
    this.tvPasswordError = tvPasswordError;
  }

  @NonNull
  public static ActivityEmailLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * All three-argument inflate calls end here. attachToRoot true adds the view to root, while
   * false only borrows root's layout params.
   */
  @NonNull
  @Deprecated
  public static ActivityEmailLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailLoginBinding>inflateInternal(inflater, R.layout.activity_email_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEmailLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the view comes back detached.
   */
  @NonNull
  @Deprecated
  public static ActivityEmailLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailLoginBinding>inflateInternal(inflater, R.layout.activity_email_login, null, false, component);
  }

  public static ActivityEmailLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from this layout.
   */
  @Deprecated
  public static ActivityEmailLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityEmailLoginBinding)bind(component, view, R.layout.activity_email_login);
  }
}
