/*
 * Binds the view_vip_purchased layout: a ShapeConstraintLayout root with seven required children
 * covering an image, two containers, a manage button and three text views. inflate builds the tree
 * and passes it to bind. bind resolves each child by id in a fixed order and throws on the first
 * one missing. Otherwise it returns one object whose fields never change.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flyjingfish.gradienttextviewlib.GradientTextView;
import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ViewVipPurchasedBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPurchasedAi;

  @NonNull
  public final ShapeLinearLayout layoutPurchasedPlus;

  @NonNull
  public final LinearLayout layoutSubscriptionSource;

  @NonNull
  public final ShapeTextView tvManageSubscription;

  @NonNull
  public final GradientTextView tvPurchasedMoth;

  @NonNull
  public final GradientTextView tvPurchasedMothUnit;

  @NonNull
  public final AppCompatTextView tvPurchasedTime;

  public ViewVipPurchasedBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull AppCompatImageView ivPurchasedAi, @NonNull ShapeLinearLayout layoutPurchasedPlus,
      @NonNull LinearLayout layoutSubscriptionSource, @NonNull ShapeTextView tvManageSubscription,
      @NonNull GradientTextView tvPurchasedMoth, @NonNull GradientTextView tvPurchasedMothUnit,
      @NonNull AppCompatTextView tvPurchasedTime) {
    this.rootView = rootView;
    this.ivPurchasedAi = ivPurchasedAi;
    this.layoutPurchasedPlus = layoutPurchasedPlus;
    this.layoutSubscriptionSource = layoutSubscriptionSource;
    this.tvManageSubscription = tvManageSubscription;
    this.tvPurchasedMoth = tvPurchasedMoth;
    this.tvPurchasedMothUnit = tvPurchasedMothUnit;
    this.tvPurchasedTime = tvPurchasedTime;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVipPurchasedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVipPurchasedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent supplies only layout params and bind receives the
    // new root itself.
    View root = inflater.inflate(R.layout.view_vip_purchased, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVipPurchasedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each step sets id before its lookup, so a break out of this block leaves id naming the view
    // that was not found.
    missingId: {
      id = R.id.ivPurchasedAi;
      AppCompatImageView ivPurchasedAi = ViewBindings.findChildViewById(rootView, id);
      if (ivPurchasedAi == null) {
        break missingId;
      }

      id = R.id.layoutPurchasedPlus;
      ShapeLinearLayout layoutPurchasedPlus = ViewBindings.findChildViewById(rootView, id);
      if (layoutPurchasedPlus == null) {
        break missingId;
      }

      id = R.id.layoutSubscriptionSource;
      LinearLayout layoutSubscriptionSource = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscriptionSource == null) {
        break missingId;
      }

      id = R.id.tvManageSubscription;
      ShapeTextView tvManageSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvManageSubscription == null) {
        break missingId;
      }

      id = R.id.tvPurchasedMoth;
      // tvPurchasedMoth and tvPurchasedMothUnit share a type, so swapping their ids would compile
      // but bind each field to the other view.
      GradientTextView tvPurchasedMoth = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasedMoth == null) {
        break missingId;
      }

      id = R.id.tvPurchasedMothUnit;
      GradientTextView tvPurchasedMothUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasedMothUnit == null) {
        break missingId;
      }

      id = R.id.tvPurchasedTime;
      AppCompatTextView tvPurchasedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchasedTime == null) {
        break missingId;
      }

      // The root must be a ShapeConstraintLayout, or this cast throws ClassCastException.
      return new ViewVipPurchasedBinding((ShapeConstraintLayout) rootView, ivPurchasedAi,
          layoutPurchasedPlus, layoutSubscriptionSource, tvManageSubscription, tvPurchasedMoth,
          tvPurchasedMothUnit, tvPurchasedTime);
    }
    // Example: if all views up to tvPurchasedMothUnit are found but tvPurchasedTime is not, the
    // message ends with com.jalvofen.panda:id/tvPurchasedTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
