/*
 * Binds the onboarding value layout, whose LinearLayout root holds one required ShapeLinearLayout
 * found by the metrics id. Inflation goes through bind, which returns the binding or throws a
 * NullPointerException naming the missing id.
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

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ViewOnboardingValueBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ShapeLinearLayout metrics;

  public ViewOnboardingValueBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeLinearLayout metrics) {
    this.rootView = rootView;
    this.metrics = metrics;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOnboardingValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOnboardingValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout itself. When attachToParent
    // is true, the root is added to parent here, so parent must then not be null.
    View root = inflater.inflate(R.layout.view_onboarding_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOnboardingValueBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.metrics;
      ShapeLinearLayout metrics = ViewBindings.findChildViewById(rootView, id);
      if (metrics == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ViewOnboardingValueBinding((LinearLayout) rootView, metrics);
    }
    // Only reached through the break, so id is the metrics id here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
