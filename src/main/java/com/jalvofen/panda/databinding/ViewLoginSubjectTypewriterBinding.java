/*
 * Binds a typewriter-style subject line, made of a text view and a cursor view, that is inflated
 * straight into an existing parent. inflate adds the layout's views to parent, and bind then
 * treats that parent as rootView and finds both children inside it.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewLoginSubjectTypewriterBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatTextView tvSubject;

  @NonNull
  public final View viewCursor;

  public ViewLoginSubjectTypewriterBinding(@NonNull View rootView,
      @NonNull AppCompatTextView tvSubject, @NonNull View viewCursor) {
    this.rootView = rootView;
    this.tvSubject = tvSubject;
    this.viewCursor = viewCursor;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoginSubjectTypewriterBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is attached directly to it and then searched. A
    // null parent is rejected here with the argument's name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_login_subject_typewriter, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLoginSubjectTypewriterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvSubject;
      AppCompatTextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.viewCursor;
      View viewCursor = ViewBindings.findChildViewById(rootView, id);
      if (viewCursor == null) {
        break missingId;
      }

      // rootView is the caller's parent, so getRoot returns that container and not a view created
      // by this layout.
      return new ViewLoginSubjectTypewriterBinding(rootView, tvSubject, viewCursor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
