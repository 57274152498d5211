/*
 * Binds the views of the dialog_followup_lock layout to typed final fields so callers can reach
 * them without their own id lookups. The inflate overloads build the view tree from the layout,
 * optionally add it to a parent, and pass it to bind. bind looks up each required child by id,
 * then either returns the filled binding or throws an error naming the first view it could not
 * find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogFollowupLockBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeTextView btnUnlock;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivLockIcon;

  @NonNull
  public final ShapeFrameLayout layoutTopGradient;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final View viewBg;

  @NonNull
  public final View viewClose;

  /**
   * Stores the references without checking them, so the null-safety of the fields depends on
   * callers going through bind.
   */
  public DialogFollowupLockBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeTextView btnUnlock, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivLockIcon, @NonNull ShapeFrameLayout layoutTopGradient,
      @NonNull AppCompatTextView tvDescription, @NonNull View viewBg, @NonNull View viewClose) {
    this.rootView = rootView;
    this.btnUnlock = btnUnlock;
    this.ivClose = ivClose;
    this.ivLockIcon = ivLockIcon;
    this.layoutTopGradient = layoutTopGradient;
    this.tvDescription = tvDescription;
    this.viewBg = viewBg;
    this.viewClose = viewClose;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFollowupLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the root gets no parent layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFollowupLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the call returns the layout's own root rather
    // than the parent, and bind receives that root. Attaching is then done by hand, which requires
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_followup_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFollowupLockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error names the first missing view.
    int id;
    // Any failed lookup breaks out of this labeled block while id still holds the failed id.
    // Reaching the return means all seven views were found.
    missingId: {
      id = R.id.btnUnlock;
      ShapeTextView btnUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlock == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivLockIcon;
      AppCompatImageView ivLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLockIcon == null) {
        break missingId;
      }

      id = R.id.layoutTopGradient;
      ShapeFrameLayout layoutTopGradient = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopGradient == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.viewBg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      id = R.id.viewClose;
      View viewClose = ViewBindings.findChildViewById(rootView, id);
      if (viewClose == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ShapeConstraintLayout, otherwise it
      // throws ClassCastException.
      return new DialogFollowupLockBinding((ShapeConstraintLayout) rootView, btnUnlock, ivClose,
          ivLockIcon, layoutTopGradient, tvDescription, viewBg, viewClose);
    }
    // Converts the numeric id into its full package:type/entry resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
