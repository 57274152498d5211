/*
 * Binds the activity_study_set layout, whose FrameLayout root holds a progress bar, a retry button
 * and a web container frame. inflate builds the tree, and bind fills each field by ID lookup,
 * throwing when one of them is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ActivityStudySetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutRoot;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Button retry;

  @NonNull
  public final FrameLayout webContainer;

  public ActivityStudySetBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layoutRoot,
      @NonNull ProgressBar loading, @NonNull Button retry, @NonNull FrameLayout webContainer) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.loading = loading;
    this.retry = retry;
    this.webContainer = webContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStudySetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudySetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. It is attached by addView when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_study_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStudySetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // layoutRoot is the root cast to FrameLayout, not a child lookup, so it comes before id is
      // first set. No break can occur until the first lookup has assigned id.
      FrameLayout layoutRoot = (FrameLayout) rootView;

      // id is set before each search. For example, a missing retry button leaves id equal to
      // R.id.retry when the block is left.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.webContainer;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      return new ActivityStudySetBinding((FrameLayout) rootView, layoutRoot, loading, retry,
          webContainer);
    }
    // Builds the message from the resource name of whichever ID was last assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
