/*
 * Gives typed access to the leave-multi-photo confirmation's root LinearLayout and its continue
 * and exit buttons. It can be created by inflating the layout or by binding a root that was
 * inflated elsewhere. bind finds both buttons by ID and throws naming the first absent one, so a
 * returned binding always has all views set.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

/**
 * View binding for dialog_exit_multi_photo (the leave-multi-photo confirmation).
 */
public final class DialogExitMultiPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final TextView btnExit;

  /**
   * Only bind creates instances, once both buttons are found.
   */
  private DialogExitMultiPhotoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnContinue,
      @NonNull TextView btnExit) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnExit = btnExit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExitMultiPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached so the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExitMultiPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then adding by hand keeps the parent's layout params on the
    // root while bind still gets the root itself.
    View root = inflater.inflate(R.layout.dialog_exit_multi_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitMultiPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // btnContinue is checked first; if it is absent, id still holds its ID at the break and
    // btnExit is not searched.
    missingId: {
      id = R.id.btnContinue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnExit;
      TextView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException.
      return new DialogExitMultiPhotoBinding((LinearLayout) rootView, btnContinue, btnExit);
    }
    // Reports the missing view by resource name, the same ID that was last assigned before the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
