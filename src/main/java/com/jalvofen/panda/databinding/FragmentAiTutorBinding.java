/*
 * Abstract data-binding class for the AI tutor chat layout: it exposes the chat web view, the
 * input view, the content column, the status-bar spacer and the title bar as typed fields. Its
 * static inflate and bind methods go through ViewDataBinding and DataBindingUtil, which create the
 * concrete binding class for this layout. The overloads without a component use the default
 * DataBindingComponent set on DataBindingUtil.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.main.aitutor.ChatWebView;
import com.jalvofen.panda.ui.view.FennevanInputView;
import com.jalvofen.panda.ui.view.TitleView;

/**
 * Holds one typed reference per ID'd view in fragment_ai_tutor (the AI tutor chat tab).
 */
public abstract class FragmentAiTutorBinding extends ViewDataBinding {
  @NonNull
  public final ChatWebView chatWebView;

  @NonNull
  public final FennevanInputView fennevanInputView;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TitleView titleView;

  /**
   * Subclasses supply the views already found in the inflated tree; the local field count is the
   * number of observables the layout watches.
   */
  protected FragmentAiTutorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ChatWebView chatWebView,
      FennevanInputView fennevanInputView,
      LinearLayout layoutContent,
      View statusBarPlaceholder,
      TitleView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatWebView = chatWebView;
    this.fennevanInputView = fennevanInputView;
    this.layoutContent = layoutContent;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.titleView = titleView;
  }

  @NonNull
  public static FragmentAiTutorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Picks up the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAiTutorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout ID and returns the concrete binding created for it,
    // attached to root only when attachToRoot is true.
    return ViewDataBinding.<FragmentAiTutorBinding>inflateInternal(inflater, R.layout.fragment_ai_tutor, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAiTutorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAiTutorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach: the caller receives a detached root.
    return ViewDataBinding.<FragmentAiTutorBinding>inflateInternal(inflater, R.layout.fragment_ai_tutor, null, false, component);
  }

  public static FragmentAiTutorBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from fragment_ai_tutor, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAiTutorBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout ID tells the data-binding mapper which class to build; the cast holds only for a
    // view inflated from this layout.
    return (FragmentAiTutorBinding)bind(component, view, R.layout.fragment_ai_tutor);
  }
}
