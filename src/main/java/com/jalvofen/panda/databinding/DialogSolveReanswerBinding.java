/*
 * Binds dialog_solve_reanswer, a dialog whose FrameLayout root holds a close icon, a title block
 * with a subtitle, a list of models and a bottom spacer view. Callers either inflate, which builds
 * the tree and delegates to bind, or call bind on a root they already have. bind resolves six
 * required children in order and throws on the first one that is absent.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeRecyclerView;
import com.jalvofen.panda.R;

public final class DialogSolveReanswerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final ShapeRecyclerView rvModels;

  @NonNull
  public final AppCompatTextView tvSubtitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Exposed as a plain View, so it offers no widget-specific methods; it is still required, and
   * bind fails without it.
   */
  @NonNull
  public final View viewBottomSafeArea;

  public DialogSolveReanswerBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivClose, @NonNull LinearLayout layoutTitle,
      @NonNull ShapeRecyclerView rvModels, @NonNull AppCompatTextView tvSubtitle,
      @NonNull AppCompatTextView tvTitle, @NonNull View viewBottomSafeArea) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.layoutTitle = layoutTitle;
    this.rvModels = rvModels;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.viewBottomSafeArea = viewBottomSafeArea;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSolveReanswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSolveReanswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied through the addView below rather than by the inflater; a true flag
    // needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.dialog_solve_reanswer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSolveReanswerBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides only which id the error names when several views are missing,
    // because the first null breaks out with that id still stored.
    missingId: {
      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.rvModels;
      ShapeRecyclerView rvModels = ViewBindings.findChildViewById(rootView, id);
      if (rvModels == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      AppCompatTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewBottomSafeArea;
      View viewBottomSafeArea = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomSafeArea == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if bind receives a view of
      // another type.
      return new DialogSolveReanswerBinding((FrameLayout) rootView, ivClose, layoutTitle, rvModels,
          tvSubtitle, tvTitle, viewBottomSafeArea);
    }
    // Reached only through a break, so id names the first missing child in the order above, for
    // example ivClose when that icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
