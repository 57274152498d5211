/*
 * Wraps the activity_exam_prep layout, whose root is itself a FragmentContainerView, so rootView
 * and epHost hold the same object. inflate inflates without attaching, adds the view to parent
 * only if asked, and then passes the root to bind for the casts.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.jalvofen.panda.R;

public final class ActivityExamPrepBinding implements ViewBinding {
  @NonNull
  public final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView epHost;

  public ActivityExamPrepBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView epHost) {
    this.rootView = rootView;
    this.epHost = epHost;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExamPrepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamPrepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_exam_prep, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamPrepBinding bind(@NonNull View rootView) {
    // Without this check, a null view would pass through the casts and produce a binding that
    // holds nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout root is not a FragmentContainerView.
    FragmentContainerView epHost = (FragmentContainerView) rootView;

    return new ActivityExamPrepBinding((FragmentContainerView) rootView, epHost);
  }
}
