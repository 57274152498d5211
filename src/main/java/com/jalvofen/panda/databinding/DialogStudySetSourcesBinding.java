/*
 * Binds the study-set sources dialog: a title text and a sources container, both under a
 * ShapeLinearLayout root. The inflate overloads create the tree from
 * R.layout.dialog_study_set_sources and delegate to bind. bind resolves the two views in order and
 * returns a binding, or throws a NullPointerException naming the first id it cannot find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class DialogStudySetSourcesBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot.
   */
  @NonNull
  public final ShapeLinearLayout rootView;

  /**
   * Container whose child entries are not bound here; callers add and manage them.
   */
  @NonNull
  public final LinearLayout sources;

  @NonNull
  public final AppCompatTextView title;

  public DialogStudySetSourcesBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull LinearLayout sources, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.sources = sources;
    this.title = title;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStudySetSourcesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStudySetSourcesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and happens at most once below; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_study_set_sources, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStudySetSourcesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Sources is checked before title, so a layout missing both reports sources.
    missingId: {
      id = R.id.sources;
      LinearLayout sources = ViewBindings.findChildViewById(rootView, id);
      if (sources == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ShapeLinearLayout.
      return new DialogStudySetSourcesBinding((ShapeLinearLayout) rootView, sources, title);
    }
    // Builds the message from the resource name of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
