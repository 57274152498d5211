/*
 * Binds one selectable onboarding option: an emoji, an icon, a label and a detail line held in a
 * ShapeLinearLayout. Inflating loads R.layout.item_onboarding_option and passes the root to bind.
 * bind takes the card from the root itself and looks up only the four inner views by id. card and
 * rootView therefore end up as the same object, so styling one styles the other.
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

public final class ItemOnboardingOptionBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  /**
   * Always the same view as rootView, since bind passes the cast root for both.
   */
  @NonNull
  public final ShapeLinearLayout card;

  @NonNull
  public final AppCompatTextView detail;

  @NonNull
  public final AppCompatTextView emoji;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView label;

  public ItemOnboardingOptionBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeLinearLayout card, @NonNull AppCompatTextView detail,
      @NonNull AppCompatTextView emoji, @NonNull AppCompatImageView icon,
      @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.card = card;
    this.detail = detail;
    this.emoji = emoji;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to produce layout params. Attaching, when requested, happens next
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_onboarding_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingOptionBinding bind(@NonNull View rootView) {
    // The root view itself is the card.
    ShapeLinearLayout card = (ShapeLinearLayout) rootView;

    // card was taken by the cast above before any lookup, so a root of the wrong type throws
    // ClassCastException before any missing child can be reported. The lookups then run in the
    // order detail, emoji, icon, label.
    int id;
    missingId: {
      id = R.id.detail;
      AppCompatTextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.emoji;
      AppCompatTextView emoji = ViewBindings.findChildViewById(rootView, id);
      if (emoji == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ItemOnboardingOptionBinding((ShapeLinearLayout) rootView, card, detail, emoji,
          icon, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
