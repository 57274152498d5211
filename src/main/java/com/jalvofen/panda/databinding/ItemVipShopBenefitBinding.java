/*
 * Exposes the ivIcon image, the layoutModels FlexboxLayout and the tvLabel text of the
 * item_vip_shop_benefit layout, rooted at a ShapeLinearLayout. inflate builds the tree and hands
 * it to bind. bind resolves the three children in order and throws with the resource name of the
 * first one absent. getRoot returns the root.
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

import com.google.android.flexbox.FlexboxLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ItemVipShopBenefitBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final FlexboxLayout layoutModels;

  @NonNull
  public final AppCompatTextView tvLabel;

  public ItemVipShopBenefitBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull AppCompatImageView ivIcon, @NonNull FlexboxLayout layoutModels,
      @NonNull AppCompatTextView tvLabel) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.layoutModels = layoutModels;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipShopBenefitBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, leaving the caller to insert the returned root into
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipShopBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent here only contributes layout params; whether the view is added depends on
    // attachToParent.
    View root = inflater.inflate(R.layout.item_vip_shop_benefit, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipShopBenefitBinding bind(@NonNull View rootView) {
    int id;
    // Each break keeps id pointing at the lookup that failed, so the error path can report it by
    // name.
    missingId: {
      id = R.id.ivIcon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.layoutModels;
      // layoutModels must be a FlexboxLayout; a view of another type with this id throws
      // ClassCastException here, not the missing-view error.
      FlexboxLayout layoutModels = ViewBindings.findChildViewById(rootView, id);
      if (layoutModels == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      AppCompatTextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The root must be a ShapeLinearLayout, otherwise this cast throws ClassCastException.
      return new ItemVipShopBenefitBinding((ShapeLinearLayout) rootView, ivIcon, layoutModels,
          tvLabel);
    }
    // For example, with ivIcon and layoutModels found but tvLabel missing, id is R.id.tvLabel
    // here, and its name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
