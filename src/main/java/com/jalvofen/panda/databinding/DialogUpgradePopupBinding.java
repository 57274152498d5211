/*
 * Binds the dialog_upgrade_popup layout. inflate creates the view tree, and bind looks up each
 * required child by id in a fixed order, stopping on the first one missing. Found views go into
 * one object whose fields never change. The included introduce layout is found as a plain view and
 * then wrapped by LayoutVipIntroduceBinding.bind. getRoot returns the top-level FrameLayout that
 * holds all of these views.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

import me.grantland.widget.AutofitTextView;

public final class DialogUpgradePopupBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View btnClose;

  @NonNull
  public final FrameLayout btnCloseView;

  @NonNull
  public final AutofitTextView btnUnlock;

  @NonNull
  public final TextView btnWatchAd;

  @NonNull
  public final AppCompatImageView ivUpgradeIcon;

  @NonNull
  public final LayoutVipIntroduceBinding layoutIntroduce;

  @NonNull
  public final ShapeFrameLayout layoutUnlock;

  @NonNull
  public final AppCompatTextView tvTitle;

  public DialogUpgradePopupBinding(@NonNull FrameLayout rootView, @NonNull View btnClose,
      @NonNull FrameLayout btnCloseView, @NonNull AutofitTextView btnUnlock,
      @NonNull TextView btnWatchAd, @NonNull AppCompatImageView ivUpgradeIcon,
      @NonNull LayoutVipIntroduceBinding layoutIntroduce, @NonNull ShapeFrameLayout layoutUnlock,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCloseView = btnCloseView;
    this.btnUnlock = btnUnlock;
    this.btnWatchAd = btnWatchAd;
    this.ivUpgradeIcon = ivUpgradeIcon;
    this.layoutIntroduce = layoutIntroduce;
    this.layoutUnlock = layoutUnlock;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpgradePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpgradePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when a parent is given, so the parent only supplies
    // layout params. Attaching is done by hand below so that bind always receives the inflated
    // root itself.
    View root = inflater.inflate(R.layout.dialog_upgrade_popup, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpgradePopupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // All lookups run inside this labeled block. The first null result breaks out with id still
    // naming that view, so later lookups are never tried and only the first missing view is
    // reported.
    missingId: {
      id = R.id.btnClose;
      View btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCloseView;
      FrameLayout btnCloseView = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseView == null) {
        break missingId;
      }

      id = R.id.btnUnlock;
      AutofitTextView btnUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlock == null) {
        break missingId;
      }

      id = R.id.btnWatchAd;
      TextView btnWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAd == null) {
        break missingId;
      }

      id = R.id.ivUpgradeIcon;
      AppCompatImageView ivUpgradeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUpgradeIcon == null) {
        break missingId;
      }

      id = R.id.layoutIntroduce;
      // The include is looked up as a plain View because only its root is needed here to build the
      // nested binding.
      View layoutIntroduce = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntroduce == null) {
        break missingId;
      }
      // The nested binding is built right away, before the remaining lookups run.
      LayoutVipIntroduceBinding binding_layoutIntroduce = LayoutVipIntroduceBinding.bind(layoutIntroduce);

      id = R.id.layoutUnlock;
      ShapeFrameLayout layoutUnlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnlock == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new DialogUpgradePopupBinding((FrameLayout) rootView, btnClose, btnCloseView,
          btnUnlock, btnWatchAd, ivUpgradeIcon, binding_layoutIntroduce, layoutUnlock, tvTitle);
    }
    // Example: btnClose is found but btnCloseView is not. id then holds R.id.btnCloseView, and the
    // message ends with com.jalvofen.panda:id/btnCloseView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
