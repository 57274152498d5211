/*
 * Binds the title-bar layout. inflate builds the tree from R.layout.view_title and passes its root
 * to bind, which finds the back button, right button, title text and bottom line by id. The root
 * itself serves as layoutTitle, so it must be a RelativeLayout. Any missing id makes bind throw a
 * NullPointerException naming it.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewTitleBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  /**
   * Refers to the same RelativeLayout as rootView.
   */
  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final AppCompatTextView rightButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final View viewBottomLine;

  public ViewTitleBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView backButton,
      @NonNull RelativeLayout layoutTitle, @NonNull AppCompatTextView rightButton,
      @NonNull TextView titleTextView, @NonNull View viewBottomLine) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.layoutTitle = layoutTitle;
    this.rightButton = rightButton;
    this.titleTextView = titleTextView;
    this.viewBottomLine = viewBottomLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only takes layout params from parent and does not attach. The check below
    // attaches instead and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTitleBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Lookups run in this order and stop at the first missing view, leaving its id in id for the
    // message.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The cast sits between lookups. If back_button is missing, the NullPointerException comes
      // first; otherwise a non-RelativeLayout root throws ClassCastException here, before
      // right_button is checked.
      RelativeLayout layoutTitle = (RelativeLayout) rootView;

      id = R.id.right_button;
      AppCompatTextView rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.viewBottomLine;
      View viewBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomLine == null) {
        break missingId;
      }

      return new ViewTitleBinding((RelativeLayout) rootView, backButton, layoutTitle, rightButton,
          titleTextView, viewBottomLine);
    }
    // The resource name, not the bare number, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
