/*
 * Binds the item_art_more_question layout, exposing its root LinearLayout, a ShapeTextView for
 * tvArtQuestionNumber and an AppCompatTextView for tvQuestion. inflate produces the tree and hands
 * it to bind. bind looks up both ids in order and throws, naming the first one absent.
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

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemArtMoreQuestionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ShapeTextView tvArtQuestionNumber;

  @NonNull
  public final AppCompatTextView tvQuestion;

  public ItemArtMoreQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeTextView tvArtQuestionNumber, @NonNull AppCompatTextView tvQuestion) {
    this.rootView = rootView;
    this.tvArtQuestionNumber = tvArtQuestionNumber;
    this.tvQuestion = tvQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtMoreQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtMoreQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_art_more_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtMoreQuestionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that, after a break, it identifies the view that
    // failed.
    missingId: {
      id = R.id.tvArtQuestionNumber;
      ShapeTextView tvArtQuestionNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvArtQuestionNumber == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      AppCompatTextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      return new ItemArtMoreQuestionBinding((LinearLayout) rootView, tvArtQuestionNumber,
          tvQuestion);
    }
    // If tvArtQuestionNumber is present and tvQuestion is missing, id equals R.id.tvQuestion and
    // the message reports its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
