/*
 * Wraps the exam-prep sheet layout's views: a close control, a scroll container, a rows container
 * inside the layout, and a status text. bind looks up the four views under the root in order and
 * builds an instance, or throws a NullPointerException naming the first id it cannot find. The
 * inflate overloads create the tree from R.layout.dialog_exam_prep_sheet and always finish through
 * bind, so every returned binding has all four views resolved.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class DialogExamPrepSheetBinding implements ViewBinding {
  /**
   * Top-level view of the sheet, returned unchanged by getRoot.
   */
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ShapeFrameLayout close;

  /**
   * A container whose children are not bound here; callers that add rows at runtime manage them
   * directly.
   */
  @NonNull
  public final LinearLayout rows;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final AppCompatTextView status;

  /**
   * Keeps references only; it does not check that the views come from the same tree.
   */
  public DialogExamPrepSheetBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeFrameLayout close, @NonNull LinearLayout rows, @NonNull NestedScrollView scroll,
      @NonNull AppCompatTextView status) {
    this.rootView = rootView;
    this.close = close;
    this.rows = rows;
    this.scroll = scroll;
    this.status = status;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExamPrepSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExamPrepSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_exam_prep_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExamPrepSheetBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The order is close, rows, scroll, status, and the first null ends the search, so later views
    // are not looked up once one is missing.
    missingId: {
      id = R.id.close;
      ShapeFrameLayout close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.rows;
      LinearLayout rows = ViewBindings.findChildViewById(rootView, id);
      if (rows == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ShapeLinearLayout.
      return new DialogExamPrepSheetBinding((ShapeLinearLayout) rootView, close, rows, scroll,
          status);
    }
    // Reports the missing view by resource name rather than by raw int id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
