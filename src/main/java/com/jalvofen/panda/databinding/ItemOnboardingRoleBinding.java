/*
 * Keeps direct references to the views of the item_onboarding_role layout so callers need no
 * repeated lookups. Either inflate overload builds the view tree and passes it to bind, which
 * finds each child by id and fails at once if one is absent. getRoot returns the top view, and
 * that same ShapeLinearLayout is also stored as card.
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

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ItemOnboardingRoleBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ShapeLinearLayout card;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView label;

  public ItemOnboardingRoleBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeLinearLayout card, @NonNull AppCompatImageView image,
      @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.card = card;
    this.image = image;
    this.label = label;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingRoleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingRoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a non-null parent only supplies layout params to the inflated root.
    // Attaching is left to the flag check below.
    View root = inflater.inflate(R.layout.item_onboarding_role, parent, false);
    // A true flag needs a non-null parent, otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingRoleBinding bind(@NonNull View rootView) {
    // The root must itself be a ShapeLinearLayout, or this cast throws ClassCastException before
    // any child is looked up.
    ShapeLinearLayout card = (ShapeLinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ItemOnboardingRoleBinding((ShapeLinearLayout) rootView, card, image, label);
    }
    // Reached only through a break, so id still holds the lookup that failed. For example, a
    // missing label leaves R.id.label here, and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
