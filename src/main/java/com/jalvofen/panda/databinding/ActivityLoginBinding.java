/*
 * Typed references to the views of activity_login: five LoginButton instances, a back image and an
 * app image, help and terms text, and a LoginSubjectTypewriterView. No field for the layout root
 * is declared here; ActivityLoginBindingImpl keeps the root NestedScrollView. Each inflate and
 * bind overload resolves to ViewDataBinding with R.layout.activity_login, using
 * DataBindingUtil.getDefaultComponent() when no component is passed.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.login.LoginButton;
import com.jalvofen.panda.ui.login.LoginSubjectTypewriterView;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final LoginButton btnEmail;

  @NonNull
  public final LoginButton btnEmailLink;

  @NonNull
  public final LoginButton btnFb;

  @NonNull
  public final LoginButton btnGp;

  @NonNull
  public final LoginButton btnQr;

  @NonNull
  public final AppCompatImageView ivApp;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatTextView tvHelp;

  @NonNull
  public final AppCompatTextView tvTerm;

  @NonNull
  public final LoginSubjectTypewriterView typewriterLoginSubject;

  /**
   * Views arrive in field order, which differs from their slot order in the subclass's bindings
   * array. The fields are final, so this is the only place they are set.
   */
  public ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoginButton btnEmail, LoginButton btnEmailLink, LoginButton btnFb, LoginButton btnGp,
      LoginButton btnQr, AppCompatImageView ivApp, AppCompatImageView ivBack,
      AppCompatTextView tvHelp, AppCompatTextView tvTerm,
      LoginSubjectTypewriterView typewriterLoginSubject) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEmail = btnEmail;
    this.btnEmailLink = btnEmailLink;
    this.btnFb = btnFb;
    this.btnGp = btnGp;
    this.btnQr = btnQr;
    this.ivApp = ivApp;
    this.ivBack = ivBack;
    this.tvHelp = tvHelp;
    this.tvTerm = tvTerm;
    this.typewriterLoginSubject = typewriterLoginSubject;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, leaving the caller to attach the root, for example through
    // setContentView.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; if root is null, nothing is
    // attached even when the flag is true.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Creates a binding for a view already inflated from this layout; the cast holds because this
    // layout id yields this binding type.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
