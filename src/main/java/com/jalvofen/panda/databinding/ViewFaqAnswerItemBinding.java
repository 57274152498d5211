/*
 * Wraps view_faq_answer_item, whose LinearLayout root holds a text view and a nested LinearLayout,
 * in a holder with non-null references to both. inflate creates the tree detached, adds it to the
 * parent only when asked, and passes it to bind. bind either finds every required child or throws.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewFaqAnswerItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSubItems;

  @NonNull
  public final TextView tvAnswerText;

  public ViewFaqAnswerItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llSubItems,
      @NonNull TextView tvAnswerText) {
    this.rootView = rootView;
    this.llSubItems = llSubItems;
    this.tvAnswerText = tvAnswerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFaqAnswerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFaqAnswerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.view_faq_answer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFaqAnswerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup so the exception below reports the view that was not
      // found. For example, if tv_answer_text is missing, llSubItems is found but discarded, and
      // the message names tv_answer_text.
      id = R.id.ll_sub_items;
      LinearLayout llSubItems = ViewBindings.findChildViewById(rootView, id);
      if (llSubItems == null) {
        break missingId;
      }

      id = R.id.tv_answer_text;
      TextView tvAnswerText = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswerText == null) {
        break missingId;
      }

      return new ViewFaqAnswerItemBinding((LinearLayout) rootView, llSubItems, tvAnswerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
