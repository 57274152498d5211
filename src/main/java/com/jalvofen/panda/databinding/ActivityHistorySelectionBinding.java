/*
 * Holds typed references for the activity_history_selection layout: a close button, a list, a
 * select-all checkbox, a confirm button, and a status area with a progress bar, an icon, text and
 * a retry button. bind looks up each child by id in turn and builds the object only when every
 * lookup succeeds. The first missing view ends the search, and its resource name is reported in a
 * NullPointerException. The root LinearLayout is exposed as both rootView and layoutRoot. inflate
 * also goes through bind, so a layout that lacks any required id fails as soon as it is inflated.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ActivityHistorySelectionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final ShapeTextView btnConfirm;

  @NonNull
  public final AppCompatButton btnRetry;

  @NonNull
  public final AppCompatImageView emptyIcon;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final AppCompatCheckBox selectAll;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final AppCompatTextView statusText;

  /**
   * bind passes the same LinearLayout for both rootView and layoutRoot; the other views are stored
   * exactly as found.
   */
  public ActivityHistorySelectionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull ShapeTextView btnConfirm,
      @NonNull AppCompatButton btnRetry, @NonNull AppCompatImageView emptyIcon,
      @NonNull RecyclerView historyList, @NonNull LinearLayout layoutRoot,
      @NonNull ProgressBar loading, @NonNull AppCompatCheckBox selectAll,
      @NonNull LinearLayout statusContainer, @NonNull AppCompatTextView statusText) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.btnRetry = btnRetry;
    this.emptyIcon = emptyIcon;
    this.historyList = historyList;
    this.layoutRoot = layoutRoot;
    this.loading = loading;
    this.selectAll = selectAll;
    this.statusContainer = statusContainer;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistorySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistorySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the real parent but without attaching lets the root take its layout params
    // from parent; the view is added afterwards. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_history_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistorySelectionBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break it names the view that
    // was missing.
    int id;
    // The labelled block lets any failed lookup jump straight to the error code that follows it;
    // the normal path returns from inside the block.
    missingId: {
      id = R.id.btnClose;
      // findChildViewById searches the root's descendants. A view with this id but a different
      // class fails the assignment with ClassCastException, not with the missing-id error.
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      ShapeTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      AppCompatButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.emptyIcon;
      AppCompatImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.historyList;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      // The root itself serves as layoutRoot, so it needs no lookup and no missing-id check.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.selectAll;
      AppCompatCheckBox selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.statusText;
      AppCompatTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ActivityHistorySelectionBinding((LinearLayout) rootView, btnClose, btnConfirm,
          btnRetry, emptyIcon, historyList, layoutRoot, loading, selectAll, statusContainer,
          statusText);
    }
    // getResourceName turns the numeric id into its package:type/name form; for example, a missing
    // list gives a name ending in id/historyList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
