/*
 * Binds the dialog_solution_no_feedback layout, rooted at a LinearLayout, to six typed child
 * fields. The inflate overloads build the tree and pass its root to bind. bind resolves every
 * child by id and throws on the first one that is missing, so callers either get a complete
 * binding or an exception.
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
import com.jalvofen.panda.ui.view.NoConflictEditText;
import com.jalvofen.panda.ui.view.SubmitButton;
import com.jalvofen.panda.ui.view.TextFlexboxLayout;

public final class DialogSolutionNoFeedbackBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SubmitButton btnSubmit;

  @NonNull
  public final NoConflictEditText etFeedback;

  @NonNull
  public final TextView icClose;

  @NonNull
  public final ImageView icNo;

  @NonNull
  public final TextFlexboxLayout tflFeedback;

  @NonNull
  public final TextView tvTitle;

  public DialogSolutionNoFeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull SubmitButton btnSubmit, @NonNull NoConflictEditText etFeedback,
      @NonNull TextView icClose, @NonNull ImageView icNo, @NonNull TextFlexboxLayout tflFeedback,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etFeedback = etFeedback;
    this.icClose = icClose;
    this.icNo = icNo;
    this.tflFeedback = tflFeedback;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSolutionNoFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSolutionNoFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below. With attachToParent true, a null parent would be
    // dereferenced, so one must be supplied.
    View root = inflater.inflate(R.layout.dialog_solution_no_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSolutionNoFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // Resource ids here are snake_case while fields are camelCase; for example, R.id.btn_submit
    // fills btnSubmit. Renaming an id in the layout requires the matching constant here to change
    // as well. Each id is stored before its lookup so the error path can name it.
    missingId: {
      id = R.id.btn_submit;
      SubmitButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_feedback;
      NoConflictEditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.ic_close;
      TextView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.ic_no;
      ImageView icNo = ViewBindings.findChildViewById(rootView, id);
      if (icNo == null) {
        break missingId;
      }

      id = R.id.tfl_feedback;
      TextFlexboxLayout tflFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tflFeedback == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only after all six children were found. A layout whose root is not a
      // LinearLayout fails here with ClassCastException.
      return new DialogSolutionNoFeedbackBinding((LinearLayout) rootView, btnSubmit, etFeedback,
          icClose, icNo, tflFeedback, tvTitle);
    }
    // Example: if ic_no is missing, btn_submit, et_feedback and ic_close were already found,
    // tfl_feedback and tv_title are never searched, and the message names ic_no.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
