/*
 * Gives typed access to the cancel-subscription dialog's root LinearLayout and its confirm, keep
 * and close views. A caller either inflates the layout here or passes an already inflated root to
 * bind. bind looks up each required view by ID and throws as soon as one is absent, so a returned
 * binding never holds a null view.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

/**
 * View binding for dialog_cancel_subscription (the cancel-subscription sheet).
 */
public final class DialogCancelSubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirmCancel;

  @NonNull
  public final TextView btnKeep;

  @NonNull
  public final ImageView ivClose;

  /**
   * Private, so every instance comes through bind after all three lookups have succeeded.
   */
  private DialogCancelSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConfirmCancel,
      @NonNull TextView btnKeep,
      @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.btnConfirmCancel = btnConfirmCancel;
    this.btnKeep = btnKeep;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCancelSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the layout's root keeps no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCancelSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view by hand when asked, so the bind step
    // runs on the same root either way.
    View root = inflater.inflate(R.layout.dialog_cancel_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCancelSubscriptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup writes its ID to id before searching, so a break leaves id naming the first
    // missing view; if btnKeep is absent, the exception names btnKeep and ivClose is never looked
    // up.
    missingId: {
      id = R.id.btnConfirmCancel;
      TextView btnConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmCancel == null) {
        break missingId;
      }

      id = R.id.btnKeep;
      TextView btnKeep = ViewBindings.findChildViewById(rootView, id);
      if (btnKeep == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new DialogCancelSubscriptionBinding((LinearLayout) rootView, btnConfirmCancel, btnKeep, ivClose);
    }
    // Turns the numeric ID into its resource name, so the message names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
