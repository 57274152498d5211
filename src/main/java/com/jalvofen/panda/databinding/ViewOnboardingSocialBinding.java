/*
 * Wraps the onboarding social layout so callers reach its root and three required child views as
 * typed fields. Both inflate overloads end in bind. bind looks up each child by id, then either
 * builds the binding or throws, naming the first view it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.jalvofen.panda.R;

public final class ViewOnboardingSocialBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout dots;

  @NonNull
  public final ViewPager2 reviews;

  @NonNull
  public final LinearLayout stats;

  public ViewOnboardingSocialBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dots,
      @NonNull ViewPager2 reviews, @NonNull LinearLayout stats) {
    this.rootView = rootView;
    this.dots = dots;
    this.reviews = reviews;
    this.stats = stats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOnboardingSocialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout's root gets no parent-derived layout params and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOnboardingSocialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root gets matching layout params. Attaching is done separately
    // below, so a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.view_onboarding_social, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOnboardingSocialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in field order, dots then reviews then stats. When the block is left early, id
    // still holds the id that was not found.
    missingId: {
      id = R.id.dots;
      LinearLayout dots = ViewBindings.findChildViewById(rootView, id);
      if (dots == null) {
        break missingId;
      }

      id = R.id.reviews;
      ViewPager2 reviews = ViewBindings.findChildViewById(rootView, id);
      if (reviews == null) {
        break missingId;
      }

      id = R.id.stats;
      LinearLayout stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }

      return new ViewOnboardingSocialBinding((LinearLayout) rootView, dots, reviews, stats);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
