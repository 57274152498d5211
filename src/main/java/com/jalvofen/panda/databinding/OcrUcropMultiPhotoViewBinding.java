/*
 * Binds the views of the ocr_ucrop_multi_photo_view layout to typed final fields so callers reach
 * them without repeated lookups. Both inflate overloads end in bind, which looks up thirteen child
 * views by id in a fixed order and passes them, with the root cast to ConstraintLayout, to the
 * constructor. If a lookup returns null, bind stops at that id and throws a NullPointerException
 * naming it, so bind returns a binding only when all thirteen were found. An instance holds only
 * these view references and has no other state.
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

public final class OcrUcropMultiPhotoViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it is given to this type
   * only in its final return, so a root of another class fails with ClassCastException after every
   * child lookup has already succeeded.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout btnAddMore;

  @NonNull
  public final AppCompatImageView btnClose;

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

  @NonNull
  public final AppCompatTextView tvAIType;

  @NonNull
  public final ShapeTextView tvLimitTip;

  /**
   * Stores the given views without checking them; bind is the path that makes sure none of them is
   * null before calling this.
   */
  public OcrUcropMultiPhotoViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull LinearLayout btnAddMore,
      @NonNull AppCompatImageView btnClose, @NonNull AutofitTextView btnConfirm,
      @NonNull AppCompatImageView btnRotate, @NonNull UCropView cropView,
      @NonNull AppCompatImageView ivAIArrow, @NonNull AppCompatImageView ivAIType,
      @NonNull ShapeFrameLayout layoutConfirm, @NonNull ShapeLinearLayout layoutMoreAI,
      @NonNull ShapeLinearLayout layoutPro, @NonNull AppCompatTextView tvAIType,
      @NonNull ShapeTextView tvLimitTip) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnAddMore = btnAddMore;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.btnRotate = btnRotate;
    this.cropView = cropView;
    this.ivAIArrow = ivAIArrow;
    this.ivAIType = ivAIType;
    this.layoutConfirm = layoutConfirm;
    this.layoutMoreAI = layoutMoreAI;
    this.layoutPro = layoutPro;
    this.tvAIType = tvAIType;
    this.tvLimitTip = tvLimitTip;
  }

  /**
   * Satisfies ViewBinding with the same object held in rootView, typed as ConstraintLayout rather
   * than plain View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params have no container to be resolved
   * against and nothing is attached; the caller adds getRoot() to a hierarchy itself.
   */
  @NonNull
  public static OcrUcropMultiPhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OcrUcropMultiPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout params for the root, while the inflater never
    // attaches; attaching, when requested, is done by the explicit addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ocr_ucrop_multi_photo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OcrUcropMultiPhotoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding that view's id and skips the
    // return, so leaving the block always means a view was missing.
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnAddMore;
      LinearLayout btnAddMore = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMore == null) {
        break missingId;
      }

      id = R.id.btnClose;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      AutofitTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnRotate;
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

      // Reached only after all thirteen lookups returned non-null.
      return new OcrUcropMultiPhotoViewBinding((ConstraintLayout) rootView, bottomBar, btnAddMore,
          btnClose, btnConfirm, btnRotate, cropView, ivAIArrow, ivAIType, layoutConfirm,
          layoutMoreAI, layoutPro, tvAIType, tvLimitTip);
    }
    // For example, if bottomBar and btnAddMore are found but btnClose is not, id still equals
    // R.id.btnClose, so the message ends with that id's full resource name, of the form
    // package:id/btnClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
