/*
 * Binds a feedback panel with a LinearLayout root, yes and no button containers, a thank-you
 * container and a text view, exposing them as final typed fields. The two inflate overloads lead
 * into bind, which finds six child IDs in a fixed order and builds the binding only once each one
 * is found. No field changes after construction, so one binding serves for the life of its root
 * view.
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

public final class ViewHelpfulSolutionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnNo;

  @NonNull
  public final LinearLayout btnYes;

  @NonNull
  public final LinearLayout llTellFennevan;

  @NonNull
  public final LinearLayout llThankYou;

  @NonNull
  public final TextView llThanksForYouFeddback;

  @NonNull
  public final LinearLayout llYesNoBtn;

  public ViewHelpfulSolutionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnNo,
      @NonNull LinearLayout btnYes, @NonNull LinearLayout llTellFennevan,
      @NonNull LinearLayout llThankYou, @NonNull TextView llThanksForYouFeddback,
      @NonNull LinearLayout llYesNoBtn) {
    this.rootView = rootView;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.llTellFennevan = llTellFennevan;
    this.llThankYou = llThankYou;
    this.llThanksForYouFeddback = llThanksForYouFeddback;
    this.llYesNoBtn = llYesNoBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHelpfulSolutionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHelpfulSolutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_helpful_solution, parent, false);
    // A parent must be given whenever attachToParent is true, because it is used here without a
    // check. The one-argument inflate avoids this by passing null together with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHelpfulSolutionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_no;
      LinearLayout btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      LinearLayout btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.ll_tell_fennevan;
      LinearLayout llTellFennevan = ViewBindings.findChildViewById(rootView, id);
      if (llTellFennevan == null) {
        break missingId;
      }

      id = R.id.ll_thank_you;
      LinearLayout llThankYou = ViewBindings.findChildViewById(rootView, id);
      if (llThankYou == null) {
        break missingId;
      }

      // Unlike its LinearLayout siblings, llThanksForYouFeddback is looked up as a TextView. The
      // type comes from the assignment, so a view of another class under this ID fails with a
      // ClassCastException rather than the missing-ID exception.
      id = R.id.ll_thanks_for_you_feddback;
      TextView llThanksForYouFeddback = ViewBindings.findChildViewById(rootView, id);
      if (llThanksForYouFeddback == null) {
        break missingId;
      }

      id = R.id.ll_yes_no_btn;
      LinearLayout llYesNoBtn = ViewBindings.findChildViewById(rootView, id);
      if (llYesNoBtn == null) {
        break missingId;
      }

      return new ViewHelpfulSolutionBinding((LinearLayout) rootView, btnNo, btnYes, llTellFennevan,
          llThankYou, llThanksForYouFeddback, llYesNoBtn);
    }
    // getResourceName turns the numeric ID into its full name of the form package:id/entry, such
    // as one ending in id/ll_thank_you, so the message names the first of the six lookups that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
