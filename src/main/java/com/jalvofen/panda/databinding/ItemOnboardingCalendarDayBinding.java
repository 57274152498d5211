/*
 * Binds a single calendar day cell, whose only required child is the day number text. Inflation
 * loads R.layout.item_onboarding_calendar_day and passes the root to bind, which either returns a
 * binding over a FrameLayout root or throws an exception naming the dayNumber id.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemOnboardingCalendarDayBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ShapeTextView dayNumber;

  public ItemOnboardingCalendarDayBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeTextView dayNumber) {
    this.rootView = rootView;
    this.dayNumber = dayNumber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. The view is added to the parent after inflation
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_onboarding_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingCalendarDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dayNumber;
      ShapeTextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ItemOnboardingCalendarDayBinding((FrameLayout) rootView, dayNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
