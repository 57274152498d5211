/*
 * Binds dialog_upgrade_popup_more_vip. It differs from the plain upgrade dialog in having no icon
 * and no separate close container, and its included introduce layout is the more-AI version.
 * inflate builds the tree, and bind resolves six children by id in a fixed order, throwing on the
 * first one absent. The found views are stored in one object rooted at a FrameLayout.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

import me.grantland.widget.AutofitTextView;

public final class DialogUpgradePopupMoreVipBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View btnClose;

  @NonNull
  public final AutofitTextView btnUnlock;

  @NonNull
  public final TextView btnWatchAd;

  @NonNull
  public final LayoutVipIntroduceMoreAiBinding layoutIntroduce;

  @NonNull
  public final ShapeFrameLayout layoutUnlock;

  @NonNull
  public final AppCompatTextView tvTitle;

  public DialogUpgradePopupMoreVipBinding(@NonNull FrameLayout rootView, @NonNull View btnClose,
      @NonNull AutofitTextView btnUnlock, @NonNull TextView btnWatchAd,
      @NonNull LayoutVipIntroduceMoreAiBinding layoutIntroduce, @NonNull ShapeFrameLayout layoutUnlock,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnUnlock = btnUnlock;
    this.btnWatchAd = btnWatchAd;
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
  public static DialogUpgradePopupMoreVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Means no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpgradePopupMoreVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; attaching happens separately so bind
    // sees the new root.
    View root = inflater.inflate(R.layout.dialog_upgrade_popup_more_vip, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpgradePopupMoreVipBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first failed lookup leaves id set to that view and skips the rest, so the exception
    // names only the earliest missing view in this order.
    missingId: {
      id = R.id.btnClose;
      View btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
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

      id = R.id.layoutIntroduce;
      View layoutIntroduce = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntroduce == null) {
        break missingId;
      }
      // Uses the more-AI introduce binding. Swapping in LayoutVipIntroduceBinding would not match
      // the field type declared above.
      LayoutVipIntroduceMoreAiBinding binding_layoutIntroduce = LayoutVipIntroduceMoreAiBinding.bind(layoutIntroduce);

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

      // The cast requires the layout's root to be a FrameLayout.
      return new DialogUpgradePopupMoreVipBinding((FrameLayout) rootView, btnClose, btnUnlock,
          btnWatchAd, binding_layoutIntroduce, layoutUnlock, tvTitle);
    }
    // getResourceName gives the full name, for example com.jalvofen.panda:id/layoutUnlock when
    // that view is the first missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
