/*
 * Binds an input layout whose FrameLayout root holds a ShapeEditText and a LottieAnimationView,
 * giving callers typed access to both. inflate builds the view tree and hands its root to bind.
 * bind looks up each required child in turn and throws when one is missing, so a returned binding
 * always has all three references set.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.view.ShapeEditText;
import com.jalvofen.panda.R;

public final class ViewFollowupInputBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ShapeEditText followupEditText;

  @NonNull
  public final LottieAnimationView followupLottieView;

  public ViewFollowupInputBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeEditText followupEditText, @NonNull LottieAnimationView followupLottieView) {
    this.rootView = rootView;
    this.followupEditText = followupEditText;
    this.followupLottieView = followupLottieView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFollowupInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFollowupInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_followup_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFollowupInputBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id
    // naming the first missing view. For example, if followupEditText is found but
    // followupLottieView is not, id is R.id.followupLottieView when the exception is built.
    missingId: {
      id = R.id.followupEditText;
      ShapeEditText followupEditText = ViewBindings.findChildViewById(rootView, id);
      if (followupEditText == null) {
        break missingId;
      }

      id = R.id.followupLottieView;
      LottieAnimationView followupLottieView = ViewBindings.findChildViewById(rootView, id);
      if (followupLottieView == null) {
        break missingId;
      }

      return new ViewFollowupInputBinding((FrameLayout) rootView, followupEditText,
          followupLottieView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
