/*
 * Declares the data-binding type for the item_image_gallery_fullscreen layout, exposing a
 * ZoomableImageView and the FrameLayout root. Every static inflate and bind overload delegates to
 * ViewDataBinding, which creates the concrete subclass for this layout id. The overloads without a
 * component argument pass DataBindingUtil's default component. The concrete subclass,
 * ItemImageGalleryFullscreenBindingImpl, does the field mapping and tracks rebinds.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.detail.v9.media.ZoomableImageView;

public abstract class ItemImageGalleryFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final ZoomableImageView imageView;

  @NonNull
  public final FrameLayout rootLayout;

  /**
   * The two views arrive already resolved from the layout. This constructor only stores them after
   * the superclass has been set up with the root.
   */
  public ItemImageGalleryFullscreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ZoomableImageView imageView, FrameLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static ItemImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemImageGalleryFullscreenBinding>inflateInternal(inflater, R.layout.item_image_gallery_fullscreen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemImageGalleryFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemImageGalleryFullscreenBinding>inflateInternal(inflater, R.layout.item_image_gallery_fullscreen, null, false, component);
  }

  public static ItemImageGalleryFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemImageGalleryFullscreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view was inflated from this layout, because bind picks the
    // binding class by the layout id passed here.
    return (ItemImageGalleryFullscreenBinding)bind(component, view, R.layout.item_image_gallery_fullscreen);
  }
}
