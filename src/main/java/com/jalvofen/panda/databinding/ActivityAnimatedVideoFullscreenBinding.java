/*
 * Abstract data-binding class for the fullscreen animated-video layout, exposing its close button
 * and its video view. The static inflate and bind factories pass the layout resource
 * activity_animated_video_fullscreen to the data binding library, which creates the concrete
 * subclass. That subclass hands the views to the constructor here. Overloads that omit the
 * component use the library's default one.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;

public abstract class ActivityAnimatedVideoFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final VideoView videoView;

  /**
   * Stores the views supplied by the concrete subclass, after the base constructor links the
   * binding to its root.
   */
  public ActivityAnimatedVideoFullscreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView btnClose, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.videoView = videoView;
  }

  /**
   * Chains to the component overload, which inflates with no parent and without attaching.
   */
  @NonNull
  public static ActivityAnimatedVideoFullscreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAnimatedVideoFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAnimatedVideoFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates this layout and returns the library's binding for it, cast to this
    // type.
    return ViewDataBinding.<ActivityAnimatedVideoFullscreenBinding>inflateInternal(inflater, R.layout.activity_animated_video_fullscreen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityAnimatedVideoFullscreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityAnimatedVideoFullscreenBinding>inflateInternal(inflater, R.layout.activity_animated_video_fullscreen, null, false, component);
  }

  public static ActivityAnimatedVideoFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAnimatedVideoFullscreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing view tree. The cast holds only for a tree inflated from this layout.
    return (ActivityAnimatedVideoFullscreenBinding)bind(component, view, R.layout.activity_animated_video_fullscreen);
  }
}
