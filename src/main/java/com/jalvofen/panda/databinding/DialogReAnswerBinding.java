/*
 * Binds the views of the dialog_re_answer layout to typed fields: a FrameLayout root plus twelve
 * further fields, eleven of them looked up as children. The children include an
 * InterceptScrollEditText, a RecyclerView, a NestedScrollView, a TextFlexboxLayout and several
 * clickable-looking controls. The inflate overloads create the tree and pass its root to bind.
 * bind resolves the children in a fixed order and throws as soon as one is absent, so a returned
 * binding always has every field set. The object only holds references; listeners and adapters are
 * attached by whoever uses it.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.InterceptScrollEditText;
import com.jalvofen.panda.ui.view.TextFlexboxLayout;

public final class DialogReAnswerBinding implements ViewBinding {
  /**
   * Same object as layoutRoot; both come from casting the view passed to bind.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View btnClose;

  @NonNull
  public final AppCompatImageView btnCloseView;

  @NonNull
  public final ShapeTextView btnPrimary;

  @NonNull
  public final InterceptScrollEditText etInput;

  @NonNull
  public final AppCompatImageView ivAddImg;

  @NonNull
  public final NestedScrollView layoutReasons;

  /**
   * Not looked up by id. bind assigns the root view itself, so layoutRoot == rootView holds.
   */
  @NonNull
  public final FrameLayout layoutRoot;

  @NonNull
  public final RecyclerView rvImages;

  @NonNull
  public final ShapeConstraintLayout sheetRoot;

  @NonNull
  public final AppCompatTextView tvSubmit;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextFlexboxLayout viewReasons;

  public DialogReAnswerBinding(@NonNull FrameLayout rootView, @NonNull View btnClose,
      @NonNull AppCompatImageView btnCloseView, @NonNull ShapeTextView btnPrimary,
      @NonNull InterceptScrollEditText etInput, @NonNull AppCompatImageView ivAddImg,
      @NonNull NestedScrollView layoutReasons, @NonNull FrameLayout layoutRoot,
      @NonNull RecyclerView rvImages, @NonNull ShapeConstraintLayout sheetRoot,
      @NonNull AppCompatTextView tvSubmit, @NonNull TextView tvTitle,
      @NonNull TextFlexboxLayout viewReasons) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCloseView = btnCloseView;
    this.btnPrimary = btnPrimary;
    this.etInput = etInput;
    this.ivAddImg = ivAddImg;
    this.layoutReasons = layoutReasons;
    this.layoutRoot = layoutRoot;
    this.rvImages = rvImages;
    this.sheetRoot = sheetRoot;
    this.tvSubmit = tvSubmit;
    this.tvTitle = tvTitle;
    this.viewReasons = viewReasons;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout params are applied and the caller attaches
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below does the attaching instead of the inflater. When attachToParent is true,
    // parent must be non-null because it is dereferenced.
    View root = inflater.inflate(R.layout.dialog_re_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReAnswerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and store their id first. The first null breaks out with id
    // naming that view, and views after it are never searched.
    missingId: {
      id = R.id.btnClose;
      View btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCloseView;
      AppCompatImageView btnCloseView = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseView == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      ShapeTextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.etInput;
      InterceptScrollEditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.ivAddImg;
      AppCompatImageView ivAddImg = ViewBindings.findChildViewById(rootView, id);
      if (ivAddImg == null) {
        break missingId;
      }

      id = R.id.layoutReasons;
      NestedScrollView layoutReasons = ViewBindings.findChildViewById(rootView, id);
      if (layoutReasons == null) {
        break missingId;
      }

      // The root needs no lookup and cannot be missing, so it is cast directly. If the layout root
      // is not a FrameLayout, the cast throws ClassCastException before any later lookup runs.
      FrameLayout layoutRoot = (FrameLayout) rootView;

      id = R.id.rvImages;
      RecyclerView rvImages = ViewBindings.findChildViewById(rootView, id);
      if (rvImages == null) {
        break missingId;
      }

      id = R.id.sheetRoot;
      ShapeConstraintLayout sheetRoot = ViewBindings.findChildViewById(rootView, id);
      if (sheetRoot == null) {
        break missingId;
      }

      id = R.id.tvSubmit;
      AppCompatTextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewReasons;
      TextFlexboxLayout viewReasons = ViewBindings.findChildViewById(rootView, id);
      if (viewReasons == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded, so every argument passed here is non-null.
      return new DialogReAnswerBinding((FrameLayout) rootView, btnClose, btnCloseView, btnPrimary,
          etInput, ivAddImg, layoutReasons, layoutRoot, rvImages, sheetRoot, tvSubmit, tvTitle,
          viewReasons);
    }
    // Example: with sheetRoot absent, id holds R.id.sheetRoot here, and the exception message ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
