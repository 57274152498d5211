/*
 * Holds typed references to the views of the activity_app_web layout so callers reach them without
 * repeated lookups. The layout has a title bar, a frame for web content, a loading spinner, an
 * error panel with a retry button, and an overlay with an image and a cancel button. Every static
 * inflate and bind method passes R.layout.activity_app_web to ViewDataBinding, which builds the
 * binding and fills these final fields through the constructor. Overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() and otherwise follow the same path.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.TitleView;

public abstract class ActivityAppWebBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView btnRetry;

  @NonNull
  public final AppCompatTextView btnTutorVoiceCancel;

  @NonNull
  public final AppCompatImageView ivTutorVoiceLoading;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final FrameLayout layoutTutorVoiceLoading;

  @NonNull
  public final FrameLayout layoutWebContainer;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final AppCompatTextView tvError;

  /**
   * _localFieldCount goes to ViewDataBinding to size its tracking of observed fields; the views
   * are stored as handed in, with no null check here.
   */
  public ActivityAppWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView btnRetry, AppCompatTextView btnTutorVoiceCancel,
      AppCompatImageView ivTutorVoiceLoading, LinearLayout layoutError, LinearLayout layoutRoot,
      FrameLayout layoutTutorVoiceLoading, FrameLayout layoutWebContainer,
      ProgressBar progressLoading, TitleView titleView, AppCompatTextView tvError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRetry = btnRetry;
    this.btnTutorVoiceCancel = btnTutorVoiceCancel;
    this.ivTutorVoiceLoading = ivTutorVoiceLoading;
    this.layoutError = layoutError;
    this.layoutRoot = layoutRoot;
    this.layoutTutorVoiceLoading = layoutTutorVoiceLoading;
    this.layoutWebContainer = layoutWebContainer;
    this.progressLoading = progressLoading;
    this.titleView = titleView;
    this.tvError = tvError;
  }

  @NonNull
  public static ActivityAppWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAppWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null as parent and false for attach gives a detached root view that the caller must
    // attach itself, for example through setContentView.
    return ViewDataBinding.<ActivityAppWebBinding>inflateInternal(inflater, R.layout.activity_app_web, null, false, component);
  }

  @NonNull
  public static ActivityAppWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAppWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated hierarchy is added to root; when it is false, root
    // only supplies layout params.
    return ViewDataBinding.<ActivityAppWebBinding>inflateInternal(inflater, R.layout.activity_app_web, root, attachToRoot, component);
  }

  public static ActivityAppWebBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAppWebBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated from this layout; the cast relies on the layout id
    // producing this binding type.
    return (ActivityAppWebBinding)bind(component, view, R.layout.activity_app_web);
  }
}
