/*
 * Binds the fragment_exam_prep layout, whose root `FrameLayout` holds a content frame, a progress
 * bar, a retry button and a web container frame. Both `inflate` overloads create the tree
 * detached, attach it on request, and pass the root to `bind`. `bind` resolves each child by id in
 * a fixed order and stops at the first one missing, throwing an exception that names that id. The
 * root is stored twice, as `rootView` and as `layoutRoot`.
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

public final class FragmentExamPrepBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FrameLayout layoutRoot;

  /**
   * Comes from a lookup like the other children, so `bind` fails if the layout lacks a view with
   * the loading id.
   */
  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Button retry;

  @NonNull
  public final FrameLayout webContainer;

  public FragmentExamPrepBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
      @NonNull FrameLayout layoutRoot, @NonNull ProgressBar loading, @NonNull Button retry,
      @NonNull FrameLayout webContainer) {
    this.rootView = rootView;
    this.content = content;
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
  public static FragmentExamPrepBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields an unattached root, which suits callers that add the view themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExamPrepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with `attachToRoot` false so that `bind` always sees the layout's own root, not the
    // parent; `parent` must be non-null whenever `attachToParent` is true.
    View root = inflater.inflate(R.layout.fragment_exam_prep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExamPrepBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order content, loading, retry, webContainer, so if several ids are
    // missing the exception reports only the first.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The root view itself is the layoutRoot view
      FrameLayout layoutRoot = (FrameLayout) rootView;

      // `layoutRoot` needs no lookup and cannot fail; `id` still holds the content id at this
      // point.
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

      // `rootView` and `layoutRoot` receive the same `FrameLayout`, so either field reaches the
      // root view.
      return new FragmentExamPrepBinding((FrameLayout) rootView, content, layoutRoot, loading,
          retry, webContainer);
    }
    // Turns the numeric id that failed into its resource name so the message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
