/*
 * Holds typed references to the views of the action-confirmation dialog layout, so callers read
 * fields instead of looking views up by id. Both inflate overloads build the view tree from
 * R.layout.dialog_action_confirmation and pass the root to bind. bind finds the continue button,
 * exit button, message and title beneath that root and stores them with the root in an instance
 * whose fields are final. If a view cannot be found, bind throws a NullPointerException naming the
 * first id it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogActionConfirmationBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts whatever view it receives to this
   * type.
   */
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ShapeTextView continueButton;

  @NonNull
  public final AppCompatTextView exitButton;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Stores the views as given without checking them; bind is the path that verifies each one
   * exists before calling this.
   */
  public DialogActionConfirmationBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeTextView continueButton, @NonNull AppCompatTextView exitButton,
      @NonNull AppCompatTextView message, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.exitButton = exitButton;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActionConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActionConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and the attach flag passed is false, so the root
    // is added at most once, just below; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_action_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActionConfirmationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // When all four lookups succeed, the return inside the block leaves the method, so the code
    // after the block runs only on a miss.
    missingId: {
      id = R.id.continueButton;
      ShapeTextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.exitButton;
      AppCompatTextView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ShapeLinearLayout fails here with ClassCastException rather than the
      // missing-view error.
      return new DialogActionConfirmationBinding((ShapeLinearLayout) rootView, continueButton,
          exitButton, message, title);
    }
    // getResourceName turns the int id into its package:type/name form, so a layout lacking only
    // the exit button reports that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
