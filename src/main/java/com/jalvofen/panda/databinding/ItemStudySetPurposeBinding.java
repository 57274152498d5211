/*
 * Gives typed access to the icon and title inside the item_study_set_purpose layout, whose root is
 * a ShapeLinearLayout. Inflating builds the tree and calls bind. bind looks up the two children by
 * id and throws, naming the first one it cannot find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ItemStudySetPurposeBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  public ItemStudySetPurposeBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStudySetPurposeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the returned root is not yet in any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStudySetPurposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; a non-null parent only provides layout params, and the flag
    // below controls attaching.
    View root = inflater.inflate(R.layout.item_study_set_purpose, parent, false);
    // Calling with true and a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStudySetPurposeBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id unchanged, so icon is reported when it is missing even if
    // title is missing too.
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ShapeLinearLayout, otherwise this cast throws ClassCastException.
      return new ItemStudySetPurposeBinding((ShapeLinearLayout) rootView, icon, title);
    }
    // Turns the recorded id into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
