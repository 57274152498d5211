/*
 * Binds view_faq_area, a LinearLayout root containing a LinearLayout and two AppCompatTextViews,
 * and exposes them as final fields. inflate creates the layout detached, optionally adds it to the
 * given parent, and hands it to bind. bind resolves the three children in order and throws
 * NullPointerException naming the first one missing. getRoot returns the same LinearLayout that
 * bind cast from its argument.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewFaqAreaBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout llFaqItems;

  @NonNull
  public final AppCompatTextView tvPrivacy;

  @NonNull
  public final AppCompatTextView tvTerms;

  public ViewFaqAreaBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llFaqItems,
      @NonNull AppCompatTextView tvPrivacy, @NonNull AppCompatTextView tvTerms) {
    this.rootView = rootView;
    this.llFaqItems = llFaqItems;
    this.tvPrivacy = tvPrivacy;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFaqAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFaqAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root, with the parent only
    // supplying LayoutParams. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.view_faq_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFaqAreaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llFaqItems;
      LinearLayout llFaqItems = ViewBindings.findChildViewById(rootView, id);
      if (llFaqItems == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      AppCompatTextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      AppCompatTextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new ViewFaqAreaBinding((LinearLayout) rootView, llFaqItems, tvPrivacy, tvTerms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
