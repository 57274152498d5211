/*
 * Binds a dialog layout with a RelativeLayout root, five required TextViews and one ImageView.
 * Callers either inflate it, which loads the layout and calls bind straight away, or call bind on
 * an existing root. bind resolves the six children by ID one after another and returns a holder of
 * public final fields. It throws a NullPointerException naming the first ID it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class DialogWelcomePackBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView messageLabel;

  @NonNull
  public final TextView originalPriceLabel;

  @NonNull
  public final TextView purchaseButton;

  @NonNull
  public final TextView titleLabel;

  public DialogWelcomePackBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView closeButton, @NonNull ImageView imageView,
      @NonNull TextView messageLabel, @NonNull TextView originalPriceLabel,
      @NonNull TextView purchaseButton, @NonNull TextView titleLabel) {
    // References are kept as given with no check, so callers building the holder directly must
    // supply non-null views.
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.messageLabel = messageLabel;
    this.originalPriceLabel = originalPriceLabel;
    this.purchaseButton = purchaseButton;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWelcomePackBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout attributes have no container to produce parameters,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWelcomePackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout parameters. The explicit addView
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_welcome_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWelcomePackBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by its resource name.
    int id;
    // Example: if closeButton and imageView resolve but messageLabel is absent, the block exits
    // with id equal to R.id.messageLabel and the remaining three lookups are skipped.
    missingId: {
      id = R.id.closeButton;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.messageLabel;
      TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageLabel == null) {
        break missingId;
      }

      id = R.id.originalPriceLabel;
      TextView originalPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (originalPriceLabel == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      TextView purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // Only reached with all six views non-null. The cast of rootView to RelativeLayout throws if
      // the layout root has another type.
      return new DialogWelcomePackBinding((RelativeLayout) rootView, closeButton, imageView,
          messageLabel, originalPriceLabel, purchaseButton, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
