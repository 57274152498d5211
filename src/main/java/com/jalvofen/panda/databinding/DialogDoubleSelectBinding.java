/*
 * Binds the double-select dialog layout: a title, a content text, cancel and confirm buttons, and
 * a divider between the buttons. The inflate overloads create the tree from
 * R.layout.dialog_double_select and delegate to bind. bind resolves all five views under the root
 * in a fixed order and either returns an instance holding them or throws, naming the first missing
 * id. Fields are final, so an instance always refers to the views it was built from.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;

public final class DialogDoubleSelectBinding implements ViewBinding {
  /**
   * The frame root of the dialog; getRoot exposes it for setting as dialog content.
   */
  @NonNull
  public final ShapeFrameLayout rootView;

  @NonNull
  public final AppCompatTextView btnCancel;

  @NonNull
  public final AppCompatTextView btnConfirm;

  /**
   * Typed only as View, so callers get no widget-specific methods on the divider, only visibility,
   * layout and drawing.
   */
  @NonNull
  public final View buttonDivider;

  @NonNull
  public final AppCompatTextView tvContent;

  /**
   * Unlike the other text fields this is a plain TextView, so AppCompat-only methods are not
   * available through this reference.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * Performs no lookup or validation; passing mismatched views here bypasses bind's checks.
   */
  public DialogDoubleSelectBinding(@NonNull ShapeFrameLayout rootView,
      @NonNull AppCompatTextView btnCancel, @NonNull AppCompatTextView btnConfirm,
      @NonNull View buttonDivider, @NonNull AppCompatTextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.buttonDivider = buttonDivider;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ShapeFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDoubleSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment; root layout attributes that need a
    // parent are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDoubleSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself; attachment, if requested, happens once via
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_double_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDoubleSelectBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run cancel, confirm, divider, content, title; if both the divider and the title are
    // missing, the error names the divider because it is checked first.
    missingId: {
      id = R.id.btnCancel;
      AppCompatTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      AppCompatTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.buttonDivider;
      View buttonDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonDivider == null) {
        break missingId;
      }

      id = R.id.tvContent;
      AppCompatTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ShapeFrameLayout; another root type throws
      // ClassCastException.
      return new DialogDoubleSelectBinding((ShapeFrameLayout) rootView, btnCancel, btnConfirm,
          buttonDivider, tvContent, tvTitle);
    }
    // Converts the int id to a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
