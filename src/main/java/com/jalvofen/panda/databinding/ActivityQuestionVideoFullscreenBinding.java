/*
 * Declares typed handles for the fullscreen question-video screen in
 * activity_question_video_fullscreen. These cover a video WebView with a loading spinner and error
 * text, a close button, logo text, and a feedback overlay whose popup holds asking, positive,
 * negative and thanks panels plus option, send and cancel controls. Every inflate and bind
 * overload ends in the data-binding base class with this layout's id, and the shorter forms supply
 * DataBindingUtil's default component. A concrete subclass's constructor sets each field once.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

/**
 * Data-binding wrapper for {@code activity_question_video_fullscreen.xml}.
 * Holds a video WebView, a close button and a feedback popup.
 */
public abstract class ActivityQuestionVideoFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatTextView errorText;

  @NonNull
  public final AppCompatTextView feedbackAskingText;

  /**
   * The asking, positive, negative and thanks panels share the ShapeLinearLayout type, so only the
   * field name tells them apart.
   */
  @NonNull
  public final ShapeLinearLayout feedbackAskingView;

  @NonNull
  public final AppCompatTextView feedbackCancelButton;

  @NonNull
  public final AppCompatTextView feedbackNegativeText;

  @NonNull
  public final ShapeLinearLayout feedbackNegativeView;

  /**
   * The six option views, from Detail to Wrong, share one type and sit beside
   * feedbackOptionsLayout; the fields run in alphabetical order, which says nothing about their
   * order on screen.
   */
  @NonNull
  public final ShapeTextView feedbackOptionDetail;

  @NonNull
  public final ShapeTextView feedbackOptionFast;

  @NonNull
  public final ShapeTextView feedbackOptionGlitch;

  @NonNull
  public final ShapeTextView feedbackOptionQuality;

  @NonNull
  public final ShapeTextView feedbackOptionUnderstand;

  @NonNull
  public final ShapeTextView feedbackOptionWrong;

  @NonNull
  public final LinearLayout feedbackOptionsLayout;

  /**
   * feedbackOverlay and feedbackPopupContainer are separate views, so code that shows the popup
   * works on them independently.
   */
  @NonNull
  public final FrameLayout feedbackOverlay;

  @NonNull
  public final ShapeConstraintLayout feedbackPopupContainer;

  @NonNull
  public final AppCompatTextView feedbackPopupTitle;

  @NonNull
  public final ShapeLinearLayout feedbackPositiveView;

  @NonNull
  public final ShapeTextView feedbackSendButton;

  @NonNull
  public final ShapeLinearLayout feedbackThanksView;

  @NonNull
  public final AppCompatImageView feedbackThumbDown;

  @NonNull
  public final AppCompatImageView feedbackThumbUp;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final AppCompatTextView logoText;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final WebView videoWebView;

  /**
   * Arguments after _localFieldCount follow the field order one for one; the many same-typed
   * arguments, such as the six ShapeTextView options or the thumb icons, can be swapped by a
   * caller without any compile or runtime error.
   */
  public ActivityQuestionVideoFullscreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView btnClose, AppCompatTextView errorText,
      AppCompatTextView feedbackAskingText, ShapeLinearLayout feedbackAskingView,
      AppCompatTextView feedbackCancelButton, AppCompatTextView feedbackNegativeText,
      ShapeLinearLayout feedbackNegativeView, ShapeTextView feedbackOptionDetail,
      ShapeTextView feedbackOptionFast, ShapeTextView feedbackOptionGlitch,
      ShapeTextView feedbackOptionQuality, ShapeTextView feedbackOptionUnderstand,
      ShapeTextView feedbackOptionWrong, LinearLayout feedbackOptionsLayout,
      FrameLayout feedbackOverlay, ShapeConstraintLayout feedbackPopupContainer,
      AppCompatTextView feedbackPopupTitle, ShapeLinearLayout feedbackPositiveView,
      ShapeTextView feedbackSendButton, ShapeLinearLayout feedbackThanksView,
      AppCompatImageView feedbackThumbDown, AppCompatImageView feedbackThumbUp,
      ProgressBar loadingProgress, AppCompatTextView logoText, ConstraintLayout rootLayout,
      WebView videoWebView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.errorText = errorText;
    this.feedbackAskingText = feedbackAskingText;
    this.feedbackAskingView = feedbackAskingView;
    this.feedbackCancelButton = feedbackCancelButton;
    this.feedbackNegativeText = feedbackNegativeText;
    this.feedbackNegativeView = feedbackNegativeView;
    this.feedbackOptionDetail = feedbackOptionDetail;
    this.feedbackOptionFast = feedbackOptionFast;
    this.feedbackOptionGlitch = feedbackOptionGlitch;
    this.feedbackOptionQuality = feedbackOptionQuality;
    this.feedbackOptionUnderstand = feedbackOptionUnderstand;
    this.feedbackOptionWrong = feedbackOptionWrong;
    this.feedbackOptionsLayout = feedbackOptionsLayout;
    this.feedbackOverlay = feedbackOverlay;
    this.feedbackPopupContainer = feedbackPopupContainer;
    this.feedbackPopupTitle = feedbackPopupTitle;
    this.feedbackPositiveView = feedbackPositiveView;
    this.feedbackSendButton = feedbackSendButton;
    this.feedbackThanksView = feedbackThanksView;
    this.feedbackThumbDown = feedbackThumbDown;
    this.feedbackThumbUp = feedbackThumbUp;
    this.loadingProgress = loadingProgress;
    this.logoText = logoText;
    this.rootLayout = rootLayout;
    this.videoWebView = videoWebView;
  }

  @NonNull
  public static ActivityQuestionVideoFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form with the default component, giving a tree with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityQuestionVideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach choice and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQuestionVideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; either way the returned binding
    // holds the layout's own views.
    return ViewDataBinding.<ActivityQuestionVideoFullscreenBinding>inflateInternal(inflater, R.layout.activity_question_video_fullscreen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityQuestionVideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching, so the root view gets no
    // layout params from a container.
    return ViewDataBinding.<ActivityQuestionVideoFullscreenBinding>inflateInternal(inflater, R.layout.activity_question_video_fullscreen, null, false, component);
  }

  public static ActivityQuestionVideoFullscreenBinding bind(@NonNull View view) {
    // Uses the default component, as the inflate overloads do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQuestionVideoFullscreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of an activity_question_video_fullscreen tree; the base
    // bind chooses the binding class from the layout id passed here.
    return (ActivityQuestionVideoFullscreenBinding)bind(component, view, R.layout.activity_question_video_fullscreen);
  }
}
