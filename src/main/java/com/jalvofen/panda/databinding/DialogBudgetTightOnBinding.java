/*
 * Binds a dialog layout whose RelativeLayout root holds seven required children: a nested
 * RelativeLayout, five TextViews and one ImageView. Both inflate overloads funnel into bind, which
 * resolves each child by ID in declaration order and returns a holder with one public final field
 * per view. The first lookup that comes back null stops the sequence and becomes a
 * NullPointerException naming that ID.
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

public final class DialogBudgetTightOnBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout buttonLayout;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView icTop;

  @NonNull
  public final ImageView loadingImageView;

  @NonNull
  public final TextView title;

  public DialogBudgetTightOnBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout buttonLayout, @NonNull TextView buttonText,
      @NonNull TextView closeButton, @NonNull TextView content, @NonNull TextView icTop,
      @NonNull ImageView loadingImageView, @NonNull TextView title) {
    // The constructor copies references without checks, so only bind ensures that none of them is
    // null.
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.buttonText = buttonText;
    this.closeButton = closeButton;
    this.content = content;
    this.icTop = icTop;
    this.loadingImageView = loadingImageView;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBudgetTightOnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBudgetTightOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the parent only shapes layout parameters. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_budget_tight_on, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBudgetTightOnBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // Lookups run in declaration order, so when several views are absent only the first one is
      // reported, for example buttonLayout before buttonText.
      id = R.id.buttonLayout;
      RelativeLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.buttonText;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // content is declared as a TextView here. findChildViewById returns the found view cast to
      // that type, so a different widget under this ID fails with ClassCastException rather than
      // the missing-view error.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ic_top;
      TextView icTop = ViewBindings.findChildViewById(rootView, id);
      if (icTop == null) {
        break missingId;
      }

      id = R.id.loadingImageView;
      ImageView loadingImageView = ViewBindings.findChildViewById(rootView, id);
      if (loadingImageView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Constructed only when all seven lookups succeed. The root cast requires a RelativeLayout
      // at the top of the layout.
      return new DialogBudgetTightOnBinding((RelativeLayout) rootView, buttonLayout, buttonText,
          closeButton, content, icTop, loadingImageView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
