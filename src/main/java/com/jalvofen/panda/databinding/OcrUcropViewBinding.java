/*
 * Binds the views of the ocr_ucrop_view layout to typed final fields. Both inflate overloads
 * delegate to bind, which searches twelve child views by id in a fixed order, takes
 * movableCropRoot directly from the root, and passes everything to the constructor. The first
 * lookup that returns null ends the search, and bind throws a NullPointerException carrying that
 * id's resource name. Several ids here use underscores, such as bottom_bar and btn_cancel, while
 * the fields use camel case, so renaming an id in XML means changing the matching R.id reference
 * in bind.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.yalantis.ucrop.view.UCropView;

import me.grantland.widget.AutofitTextView;

public final class OcrUcropViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final AppCompatImageView btnCancel;

  @NonNull
  public final AutofitTextView btnConfirm;

  @NonNull
  public final AppCompatImageView btnRotate;

  @NonNull
  public final UCropView cropView;

  @NonNull
  public final AppCompatImageView ivAIArrow;

  @NonNull
  public final AppCompatImageView ivAIType;

  @NonNull
  public final ShapeFrameLayout layoutConfirm;

  @NonNull
  public final ShapeLinearLayout layoutMoreAI;

  @NonNull
  public final ShapeLinearLayout layoutPro;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by an id lookup, so
   * this name refers to the layout's root element.
   */
  @NonNull
  public final ConstraintLayout movableCropRoot;

  @NonNull
  public final AppCompatTextView tvAIType;

  @NonNull
  public final ShapeTextView tvLimitTip;

  /**
   * Keeps references only; when built through bind, rootView and movableCropRoot receive the same
   * instance.
   */
  public OcrUcropViewBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bottomBar,
      @NonNull AppCompatImageView btnCancel, @NonNull AutofitTextView btnConfirm,
      @NonNull AppCompatImageView btnRotate, @NonNull UCropView cropView,
      @NonNull AppCompatImageView ivAIArrow, @NonNull AppCompatImageView ivAIType,
      @NonNull ShapeFrameLayout layoutConfirm, @NonNull ShapeLinearLayout layoutMoreAI,
      @NonNull ShapeLinearLayout layoutPro, @NonNull ConstraintLayout movableCropRoot,
      @NonNull AppCompatTextView tvAIType, @NonNull ShapeTextView tvLimitTip) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnRotate = btnRotate;
    this.cropView = cropView;
    this.ivAIArrow = ivAIArrow;
    this.ivAIType = ivAIType;
    this.layoutConfirm = layoutConfirm;
    this.layoutMoreAI = layoutMoreAI;
    this.layoutPro = layoutPro;
    this.movableCropRoot = movableCropRoot;
    this.tvAIType = tvAIType;
    this.tvLimitTip = tvLimitTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root is inflated detached, and its XML layout params are not resolved
   * against any container.
   */
  @NonNull
  public static OcrUcropViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OcrUcropViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true, the addView below does it,
    // and bind then runs on the same root.
    View root = inflater.inflate(R.layout.ocr_ucrop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OcrUcropViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A break leaves id at the value of the lookup that failed, which the code after the block
    // turns into the exception message.
    missingId: {
      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      AppCompatImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AutofitTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_rotate;
      AppCompatImageView btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.cropView;
      UCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.ivAIArrow;
      AppCompatImageView ivAIArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAIArrow == null) {
        break missingId;
      }

      id = R.id.ivAIType;
      AppCompatImageView ivAIType = ViewBindings.findChildViewById(rootView, id);
      if (ivAIType == null) {
        break missingId;
      }

      id = R.id.layoutConfirm;
      ShapeFrameLayout layoutConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutConfirm == null) {
        break missingId;
      }

      id = R.id.layoutMoreAI;
      ShapeLinearLayout layoutMoreAI = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreAI == null) {
        break missingId;
      }

      id = R.id.layoutPro;
      ShapeLinearLayout layoutPro = ViewBindings.findChildViewById(rootView, id);
      if (layoutPro == null) {
        break missingId;
      }

      // Taken from the root instead of searched for; because this cast sits between the layoutPro
      // and tvAIType lookups, a root of another class throws ClassCastException before tvAIType
      // and tvLimitTip are checked.
      ConstraintLayout movableCropRoot = (ConstraintLayout) rootView;

      id = R.id.tvAIType;
      AppCompatTextView tvAIType = ViewBindings.findChildViewById(rootView, id);
      if (tvAIType == null) {
        break missingId;
      }

      id = R.id.tvLimitTip;
      ShapeTextView tvLimitTip = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitTip == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as movableCropRoot.
      return new OcrUcropViewBinding((ConstraintLayout) rootView, bottomBar, btnCancel, btnConfirm,
          btnRotate, cropView, ivAIArrow, ivAIType, layoutConfirm, layoutMoreAI, layoutPro,
          movableCropRoot, tvAIType, tvLimitTip);
    }
    // Example: if everything through layoutPro is found but tvAIType is absent, id holds
    // R.id.tvAIType and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
