/*
 * Holds the seventeen id-bearing views of the activity_qr_login layout as final fields. These
 * include the root ConstraintLayout as layoutRoot, the camera PreviewView, and the status, retry
 * and success-panel views. The static inflate and bind overloads supply DataBindingUtil's default
 * component when the caller gives none and pass R.layout.activity_qr_login to ViewDataBinding,
 * which creates the concrete subclass. That subclass fills the fields through the constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public abstract class ActivityQrLoginBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final ShapeTextView btnLoginOnMobile;

  @NonNull
  public final ShapeTextView btnPermission;

  @NonNull
  public final ShapeTextView btnRetry;

  @NonNull
  public final FrameLayout cameraContainer;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final LinearLayout guide;

  /**
   * This is the root of the layout rather than a child; the subclass takes it from slot 0 of its
   * mapped views.
   */
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final ShapeLinearLayout loginCard;

  @NonNull
  public final AppCompatImageView scanLine;

  @NonNull
  public final NestedScrollView scrollControls;

  @NonNull
  public final NestedScrollView successPanel;

  @NonNull
  public final ShapeTextView tvStatus;

  @NonNull
  public final AppCompatTextView tvStepTwo;

  @NonNull
  public final AppCompatTextView tvSuccessDescription;

  @NonNull
  public final AppCompatTextView tvSuccessEmail;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Parameters follow field order, which is alphabetical by name, not the slot order the subclass
   * uses to look views up. Three ShapeTextView and four AppCompatTextView parameters share a type,
   * so a swapped argument would still compile.
   */
  public ActivityQrLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton btnClose, ShapeTextView btnLoginOnMobile, ShapeTextView btnPermission,
      ShapeTextView btnRetry, FrameLayout cameraContainer, PreviewView cameraPreview,
      LinearLayout guide, ConstraintLayout layoutRoot, ShapeLinearLayout loginCard,
      AppCompatImageView scanLine, NestedScrollView scrollControls, NestedScrollView successPanel,
      ShapeTextView tvStatus, AppCompatTextView tvStepTwo, AppCompatTextView tvSuccessDescription,
      AppCompatTextView tvSuccessEmail, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnLoginOnMobile = btnLoginOnMobile;
    this.btnPermission = btnPermission;
    this.btnRetry = btnRetry;
    this.cameraContainer = cameraContainer;
    this.cameraPreview = cameraPreview;
    this.guide = guide;
    this.layoutRoot = layoutRoot;
    this.loginCard = loginCard;
    this.scanLine = scanLine;
    this.scrollControls = scrollControls;
    this.successPanel = successPanel;
    this.tvStatus = tvStatus;
    this.tvStepTwo = tvStepTwo;
    this.tvSuccessDescription = tvSuccessDescription;
    this.tvSuccessEmail = tvSuccessEmail;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityQrLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached hierarchy, with no parent and attachToRoot false, routed through the
    // component-taking overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityQrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params for the inflated view, and whether the view is attached depends
    // on attachToRoot, as with LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the matching subclass through
    // DataBindingUtil, using component for any binding adapters.
    return ViewDataBinding.<ActivityQrLoginBinding>inflateInternal(inflater, R.layout.activity_qr_login, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityQrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityQrLoginBinding>inflateInternal(inflater, R.layout.activity_qr_login, null, false, component);
  }

  public static ActivityQrLoginBinding bind(@NonNull View view) {
    // view should be the root of an already inflated activity_qr_login layout, so that the result
    // can be cast to this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQrLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityQrLoginBinding)bind(component, view, R.layout.activity_qr_login);
  }
}
