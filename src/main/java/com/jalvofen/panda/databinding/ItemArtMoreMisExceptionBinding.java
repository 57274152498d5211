/*
 * Binds the item_art_more_mis_exception layout: the root LinearLayout plus two required
 * AppCompatTextView children. inflate creates the views and hands them to bind. bind resolves
 * tvArtMisExceptionAnswerContent, then tvArtMisExplanationContent, and returns a binding only if
 * both are present.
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

public final class ItemArtMoreMisExceptionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Both text fields have the same type, so only their ids decide which view goes into which
   * field.
   */
  @NonNull
  public final AppCompatTextView tvArtMisExceptionAnswerContent;

  @NonNull
  public final AppCompatTextView tvArtMisExplanationContent;

  public ItemArtMoreMisExceptionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvArtMisExceptionAnswerContent,
      @NonNull AppCompatTextView tvArtMisExplanationContent) {
    this.rootView = rootView;
    this.tvArtMisExceptionAnswerContent = tvArtMisExceptionAnswerContent;
    this.tvArtMisExplanationContent = tvArtMisExplanationContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtMoreMisExceptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtMoreMisExceptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached. When attachToParent is set, the root is added to parent
    // afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_art_more_mis_exception, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtMoreMisExceptionBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in declaration order. The first one that returns null breaks out, with id
    // pointing at that view.
    missingId: {
      id = R.id.tvArtMisExceptionAnswerContent;
      AppCompatTextView tvArtMisExceptionAnswerContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtMisExceptionAnswerContent == null) {
        break missingId;
      }

      id = R.id.tvArtMisExplanationContent;
      AppCompatTextView tvArtMisExplanationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvArtMisExplanationContent == null) {
        break missingId;
      }

      return new ItemArtMoreMisExceptionBinding((LinearLayout) rootView,
          tvArtMisExceptionAnswerContent, tvArtMisExplanationContent);
    }
    // For example, a layout without tvArtMisExplanationContent passes the first check and breaks
    // on the second. The exception text then ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
