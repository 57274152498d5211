/*
 * Holds references to the image, loading indicator, number text, selected icon and selection
 * circle of the item_study_set_pdf layout. Callers either inflate, which builds the tree and then
 * calls bind, or call bind on a view they already hold. bind checks the five ids in declaration
 * order and stops at the first absent one, reporting its resource name.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

public final class ItemStudySetPdfBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final AppCompatTextView number;

  @NonNull
  public final AppCompatImageView selected;

  @NonNull
  public final ShapeFrameLayout selectionCircle;

  public ItemStudySetPdfBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView image,
      @NonNull ProgressBar loading, @NonNull AppCompatTextView number,
      @NonNull AppCompatImageView selected, @NonNull ShapeFrameLayout selectionCircle) {
    this.rootView = rootView;
    this.image = image;
    this.loading = loading;
    this.number = number;
    this.selected = selected;
    this.selectionCircle = selectionCircle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStudySetPdfBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must place getRoot() into a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStudySetPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent lets the root's layout_ attributes become LayoutParams without attaching
    // the view yet.
    View root = inflater.inflate(R.layout.item_study_set_pdf, parent, false);
    // This branch requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStudySetPdfBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the id that just failed, so the code after the block can name
    // the missing view.
    missingId: {
      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.number;
      AppCompatTextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.selected;
      AppCompatImageView selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      id = R.id.selectionCircle;
      // The result is assigned through a generic return type. If the view with this id has a
      // different widget type, the failure is a ClassCastException here, not a missing-id error.
      ShapeFrameLayout selectionCircle = ViewBindings.findChildViewById(rootView, id);
      if (selectionCircle == null) {
        break missingId;
      }

      return new ItemStudySetPdfBinding((LinearLayout) rootView, image, loading, number, selected,
          selectionCircle);
    }
    // For example, with image, loading and number found but selected absent, id is R.id.selected,
    // and the thrown message carries that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
