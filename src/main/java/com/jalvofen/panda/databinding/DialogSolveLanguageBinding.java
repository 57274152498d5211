/*
 * Binds the dialog_solve_language layout: a title row, a search field with its icon, a block for
 * the current language and a list of other languages. inflate builds the tree and passes its root
 * to bind. bind looks up ten required children in a fixed order, wraps the included
 * current-language layout in its own binding, and builds the object only when every lookup
 * succeeds. A missing view stops the lookups at once and is reported by its resource name.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public final class DialogSolveLanguageBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivSearchIcon;

  /**
   * Holds a nested binding rather than a raw view, so the children of the included
   * current-language layout are reached through its own fields.
   */
  @NonNull
  public final ItemSolveLanguageCurrentBinding layoutCurrentLanguage;

  @NonNull
  public final ShapeConstraintLayout layoutSearch;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final RecyclerView rvOtherLanguages;

  @NonNull
  public final AppCompatTextView tvCurrentLanguageTitle;

  @NonNull
  public final AppCompatTextView tvOtherLanguagesTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  public DialogSolveLanguageBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull AppCompatImageView btnClose, @NonNull AppCompatEditText etSearch,
      @NonNull AppCompatImageView ivSearchIcon,
      @NonNull ItemSolveLanguageCurrentBinding layoutCurrentLanguage,
      @NonNull ShapeConstraintLayout layoutSearch, @NonNull ConstraintLayout layoutTitle,
      @NonNull RecyclerView rvOtherLanguages, @NonNull AppCompatTextView tvCurrentLanguageTitle,
      @NonNull AppCompatTextView tvOtherLanguagesTitle, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.etSearch = etSearch;
    this.ivSearchIcon = ivSearchIcon;
    this.layoutCurrentLanguage = layoutCurrentLanguage;
    this.layoutSearch = layoutSearch;
    this.layoutTitle = layoutTitle;
    this.rvOtherLanguages = rvOtherLanguages;
    this.tvCurrentLanguageTitle = tvCurrentLanguageTitle;
    this.tvOtherLanguagesTitle = tvOtherLanguagesTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSolveLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSolveLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself, so a non-null parent only provides layout params. The
    // addView below attaches, and it fails if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.dialog_solve_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSolveLanguageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single failure exit: any null lookup breaks out to the throw below
    // with id still set to the view being sought, and the ids after it are never checked.
    missingId: {
      id = R.id.btnClose;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.etSearch;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ivSearchIcon;
      AppCompatImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.layoutCurrentLanguage;
      // Fetched as a plain View because it is the root of an included layout; its typed children
      // come from ItemSolveLanguageCurrentBinding.
      View layoutCurrentLanguage = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrentLanguage == null) {
        break missingId;
      }
      // The nested binding is created right after its root is found and before the remaining
      // lookups, so it runs even when a later lookup breaks out and no DialogSolveLanguageBinding
      // is returned.
      ItemSolveLanguageCurrentBinding binding_layoutCurrentLanguage = ItemSolveLanguageCurrentBinding.bind(layoutCurrentLanguage);

      id = R.id.layoutSearch;
      ShapeConstraintLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.rvOtherLanguages;
      RecyclerView rvOtherLanguages = ViewBindings.findChildViewById(rootView, id);
      if (rvOtherLanguages == null) {
        break missingId;
      }

      id = R.id.tvCurrentLanguageTitle;
      AppCompatTextView tvCurrentLanguageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLanguageTitle == null) {
        break missingId;
      }

      id = R.id.tvOtherLanguagesTitle;
      AppCompatTextView tvOtherLanguagesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLanguagesTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ShapeConstraintLayout, so a root of any other type throws
      // ClassCastException after every child was found.
      return new DialogSolveLanguageBinding((ShapeConstraintLayout) rootView, btnClose, etSearch,
          ivSearchIcon, binding_layoutCurrentLanguage, layoutSearch, layoutTitle, rvOtherLanguages,
          tvCurrentLanguageTitle, tvOtherLanguagesTitle, tvTitle);
    }
    // getResourceName turns the int id into its package:type/entry form. If only the search field
    // is absent, the message ends with id/etSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
