/*
 * Holds typed references to a fullscreen image gallery's views. These include a ViewPager2 for the
 * images, a close button, a page label, a description, a domain label and logo in their own
 * container, and like and dislike buttons, each wrapped in a FrameLayout inside a feedback
 * container. Static factories inflate the gallery layout or bind a view already inflated from it.
 * Overloads without a component argument fill in DataBindingUtil's default component and forward
 * it. A concrete subclass finds the views and passes them to the constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.jalvofen.panda.R;

public abstract class ActivityImageGalleryFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomInfoContainer;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatTextView descriptionText;

  @NonNull
  public final AppCompatImageView dislikeButton;

  @NonNull
  public final FrameLayout dislikeContainer;

  @NonNull
  public final LinearLayout domainContainer;

  @NonNull
  public final AppCompatTextView domainLabel;

  @NonNull
  public final AppCompatImageView domainLogo;

  @NonNull
  public final LinearLayout feedbackContainer;

  @NonNull
  public final AppCompatTextView feedbackLabel;

  @NonNull
  public final ViewPager2 imagePager;

  @NonNull
  public final AppCompatImageView likeButton;

  @NonNull
  public final FrameLayout likeContainer;

  @NonNull
  public final AppCompatTextView pageLabel;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The fifteen view arguments must follow field order and come from the inflated gallery layout.
   * The first three arguments go to ViewDataBinding unchanged.
   */
  public ActivityImageGalleryFullscreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bottomInfoContainer, AppCompatImageView btnClose,
      AppCompatTextView descriptionText, AppCompatImageView dislikeButton,
      FrameLayout dislikeContainer, LinearLayout domainContainer, AppCompatTextView domainLabel,
      AppCompatImageView domainLogo, LinearLayout feedbackContainer,
      AppCompatTextView feedbackLabel, ViewPager2 imagePager, AppCompatImageView likeButton,
      FrameLayout likeContainer, AppCompatTextView pageLabel, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomInfoContainer = bottomInfoContainer;
    this.btnClose = btnClose;
    this.descriptionText = descriptionText;
    this.dislikeButton = dislikeButton;
    this.dislikeContainer = dislikeContainer;
    this.domainContainer = domainContainer;
    this.domainLabel = domainLabel;
    this.domainLogo = domainLogo;
    this.feedbackContainer = feedbackContainer;
    this.feedbackLabel = feedbackLabel;
    this.imagePager = imagePager;
    this.likeButton = likeButton;
    this.likeContainer = likeContainer;
    this.pageLabel = pageLabel;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static ActivityImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies the default component and forwards to the overload with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's root and attach choice and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the gallery layout through ViewDataBinding. With attachToRoot true the views are
    // added to root, and root supplies the layout parameters for the new root view.
    return ViewDataBinding.<ActivityImageGalleryFullscreenBinding>inflateInternal(inflater, R.layout.activity_image_gallery_fullscreen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must place the returned root view.
    return ViewDataBinding.<ActivityImageGalleryFullscreenBinding>inflateInternal(inflater, R.layout.activity_image_gallery_fullscreen, null, false, component);
  }

  public static ActivityImageGalleryFullscreenBinding bind(@NonNull View view) {
    // Uses the default component when binding an existing view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityImageGalleryFullscreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing view tree and casts the result to this type, so the view must come from
    // the gallery layout.
    return (ActivityImageGalleryFullscreenBinding)bind(component, view, R.layout.activity_image_gallery_fullscreen);
  }
}
