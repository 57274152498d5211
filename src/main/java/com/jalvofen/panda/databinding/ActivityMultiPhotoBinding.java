/*
 * Base binding for the multi-photo camera layout. Its sixteen final view fields, among them a
 * CameraX PreviewView, a uCrop UCropView and a RecyclerView of thumbnails, are set once by the
 * constructor. The inflate and bind overloads route to ViewDataBinding with
 * R.layout.activity_multi_photo, filling in DataBindingUtil's default component when the caller
 * passes none.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.panda.R;
import com.yalantis.ucrop.view.UCropView;

/**
 * Holds one typed reference per ID'd view in activity_multi_photo (the multi-photo camera screen).
 */
public abstract class ActivityMultiPhotoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnEditDelete;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final ImageView btnPhotos;

  @NonNull
  public final ImageView btnRotate;

  @NonNull
  public final ImageView btnShutter;

  @NonNull
  public final ImageView btnShutterCrop;

  @NonNull
  public final TextView btnSolve;

  /**
   * Type comes from the uCrop library, com.yalantis.ucrop, not the platform.
   */
  @NonNull
  public final UCropView editCropView;

  @NonNull
  public final FrameLayout firstPhotoContainer;

  @NonNull
  public final ImageView ivFirstThumbnail;

  @NonNull
  public final FrameLayout layoutFirstThumbnail;

  /**
   * CameraX preview widget from androidx.camera.view.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final RecyclerView rvThumbnails;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View viewFirstSeparator;

  /**
   * Arguments arrive in field order, bottomRow first and viewFirstSeparator sixteenth. Eight of
   * them are ImageViews, so swapping two would compile and bind the wrong view.
   */
  protected ActivityMultiPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomRow,
      ImageView btnClose,
      ImageView btnEditDelete,
      ImageView btnFlash,
      ImageView btnPhotos,
      ImageView btnRotate,
      ImageView btnShutter,
      ImageView btnShutterCrop,
      TextView btnSolve,
      UCropView editCropView,
      FrameLayout firstPhotoContainer,
      ImageView ivFirstThumbnail,
      FrameLayout layoutFirstThumbnail,
      PreviewView previewView,
      RecyclerView rvThumbnails,
      View viewFirstSeparator) {
    // _localFieldCount is how many observable fields the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomRow = bottomRow;
    this.btnClose = btnClose;
    this.btnEditDelete = btnEditDelete;
    this.btnFlash = btnFlash;
    this.btnPhotos = btnPhotos;
    this.btnRotate = btnRotate;
    this.btnShutter = btnShutter;
    this.btnShutterCrop = btnShutterCrop;
    this.btnSolve = btnSolve;
    this.editCropView = editCropView;
    this.firstPhotoContainer = firstPhotoContainer;
    this.ivFirstThumbnail = ivFirstThumbnail;
    this.layoutFirstThumbnail = layoutFirstThumbnail;
    this.previewView = previewView;
    this.rvThumbnails = rvThumbnails;
    this.viewFirstSeparator = viewFirstSeparator;
  }

  @NonNull
  public static ActivityMultiPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * All three-argument inflate calls end here. attachToRoot true adds the new view to root, while
   * false only borrows root's layout params for it.
   */
  @NonNull
  @Deprecated
  public static ActivityMultiPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMultiPhotoBinding>inflateInternal(inflater, R.layout.activity_multi_photo, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMultiPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the returned view is detached and has no
   * parent layout params.
   */
  @NonNull
  @Deprecated
  public static ActivityMultiPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMultiPhotoBinding>inflateInternal(inflater, R.layout.activity_multi_photo, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static ActivityMultiPhotoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast takes ViewDataBinding.bind's result as this type for R.layout.activity_multi_photo.
   */
  @Deprecated
  public static ActivityMultiPhotoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMultiPhotoBinding)bind(component, view, R.layout.activity_multi_photo);
  }
}
