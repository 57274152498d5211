/*
 * Wraps the item_onboarding_stat layout: inflate builds it, and bind resolves five children by id
 * into final fields. bind throws if any child is absent. Lookups run in a fixed order, so the
 * first missing view in that order is the one reported. getRoot returns the LinearLayout at the
 * top of the tree.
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

import com.jalvofen.panda.R;

public final class ItemOnboardingStatBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView caption;

  @NonNull
  public final AppCompatImageView leftLaurel;

  @NonNull
  public final AppCompatTextView number;

  @NonNull
  public final AppCompatImageView rightLaurel;

  @NonNull
  public final AppCompatImageView stars;

  public ItemOnboardingStatBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView caption, @NonNull AppCompatImageView leftLaurel,
      @NonNull AppCompatTextView number, @NonNull AppCompatImageView rightLaurel,
      @NonNull AppCompatImageView stars) {
    this.rootView = rootView;
    this.caption = caption;
    this.leftLaurel = leftLaurel;
    this.number = number;
    this.rightLaurel = rightLaurel;
    this.stars = stars;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingStatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so any layout_ attributes on the inflated root are not turned into
    // LayoutParams until the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given here only for layout params; whether the view is attached depends solely
    // on attachToParent.
    View root = inflater.inflate(R.layout.item_onboarding_stat, parent, false);
    // A true flag combined with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingStatBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the id it was
    // searching for, which is how the error path knows which view to name.
    missingId: {
      id = R.id.caption;
      AppCompatTextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.leftLaurel;
      AppCompatImageView leftLaurel = ViewBindings.findChildViewById(rootView, id);
      if (leftLaurel == null) {
        break missingId;
      }

      id = R.id.number;
      AppCompatTextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.rightLaurel;
      AppCompatImageView rightLaurel = ViewBindings.findChildViewById(rootView, id);
      if (rightLaurel == null) {
        break missingId;
      }

      id = R.id.stars;
      AppCompatImageView stars = ViewBindings.findChildViewById(rootView, id);
      if (stars == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here, after
      // all five children were found.
      return new ItemOnboardingStatBinding((LinearLayout) rootView, caption, leftLaurel, number,
          rightLaurel, stars);
    }
    // For example, if caption and leftLaurel resolve but number does not, id is R.id.number here.
    // getResourceName then turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
