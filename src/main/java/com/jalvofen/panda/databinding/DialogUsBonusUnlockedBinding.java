/*
 * Gives typed access to the bonus-unlocked dialog's root LinearLayout, its close image and close
 * frame, and its description and start-solving texts. Instances come from inflating the layout or
 * from binding an existing root. bind resolves the four views in order and throws on the first
 * missing one, so every field of a returned binding is set.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

/**
 * View binding for dialog_us_bonus_unlocked (the US bonus unlocked dialog).
 */
public final class DialogUsBonusUnlockedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final FrameLayout layoutClose;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvStartSolving;

  /**
   * Private; reached only from bind when all four views exist.
   */
  private DialogUsBonusUnlockedBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull FrameLayout layoutClose, @NonNull TextView tvDescription,
      @NonNull TextView tvStartSolving) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.layoutClose = layoutClose;
    this.tvDescription = tvDescription;
    this.tvStartSolving = tvStartSolving;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsBonusUnlockedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither given parent layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsBonusUnlockedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation with addView, so the same bind path serves both the
    // attached and the detached case.
    View root = inflater.inflate(R.layout.dialog_us_bonus_unlocked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUsBonusUnlockedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Order is ivClose, layoutClose, tvDescription, tvStartSolving; because id is set before each
    // search, a missing tvDescription yields an error naming it, while ivClose and layoutClose
    // have already been found.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layoutClose;
      FrameLayout layoutClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutClose == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvStartSolving;
      TextView tvStartSolving = ViewBindings.findChildViewById(rootView, id);
      if (tvStartSolving == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new DialogUsBonusUnlockedBinding((LinearLayout) rootView, ivClose, layoutClose,
          tvDescription, tvStartSolving);
    }
    // The name in the message is the ID that was being searched when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
