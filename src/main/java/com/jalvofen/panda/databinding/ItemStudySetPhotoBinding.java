/*
 * Binds item_study_set_photo: a FrameLayout root holding a ShapeFrameLayout frame and a
 * RoundCornerImageView image. inflate creates the tree and bind resolves both children. bind
 * throws with the missing resource name if either child is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

public final class ItemStudySetPhotoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ShapeFrameLayout frame;

  @NonNull
  public final RoundCornerImageView image;

  public ItemStudySetPhotoBinding(@NonNull FrameLayout rootView, @NonNull ShapeFrameLayout frame,
      @NonNull RoundCornerImageView image) {
    this.rootView = rootView;
    this.frame = frame;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStudySetPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller is responsible for adding the root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStudySetPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attaching is decided by the flag check
    // that follows.
    View root = inflater.inflate(R.layout.item_study_set_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStudySetPhotoBinding bind(@NonNull View rootView) {
    int id;
    // frame is resolved before image, so if both are missing only frame is named in the exception.
    missingId: {
      id = R.id.frame;
      ShapeFrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.image;
      RoundCornerImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root must be a FrameLayout; another root type throws ClassCastException after both
      // children were found.
      return new ItemStudySetPhotoBinding((FrameLayout) rootView, frame, image);
    }
    // id still holds the lookup that broke out of the block, for example R.id.image when only the
    // image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
