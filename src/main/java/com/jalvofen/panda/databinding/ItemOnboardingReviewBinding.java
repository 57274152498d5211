/*
 * Binds one onboarding review card with the reviewer's avatar, author, identity, title, body and
 * two star displays. Inflating loads R.layout.item_onboarding_review and hands the root to bind.
 * bind looks up eight children by id in a fixed order and stops at the first one that is absent.
 * The error names that id; otherwise the binding is built over the FrameLayout root with every
 * field set.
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

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

public final class ItemOnboardingReviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView author;

  /**
   * Typed as RoundCornerImageView, so the layout's avatar must be that view class for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final RoundCornerImageView avatar;

  @NonNull
  public final AppCompatTextView body;

  @NonNull
  public final AppCompatImageView examStars;

  @NonNull
  public final AppCompatTextView identity;

  @NonNull
  public final ShapeLinearLayout reviewCard;

  /**
   * stars is a LinearLayout container, while examStars is a single image view. The two are looked
   * up separately, and both are required.
   */
  @NonNull
  public final LinearLayout stars;

  @NonNull
  public final AppCompatTextView title;

  public ItemOnboardingReviewBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView author, @NonNull RoundCornerImageView avatar,
      @NonNull AppCompatTextView body, @NonNull AppCompatImageView examStars,
      @NonNull AppCompatTextView identity, @NonNull ShapeLinearLayout reviewCard,
      @NonNull LinearLayout stars, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.author = author;
    this.avatar = avatar;
    this.body = body;
    this.examStars = examStars;
    this.identity = identity;
    this.reviewCard = reviewCard;
    this.stars = stars;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build params for that parent. A true
    // attachToParent then adds the root, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_onboarding_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingReviewBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before the lookup, so on a break id names the missing view. If
    // author through identity resolve but reviewCard does not, the message names reviewCard, and
    // stars and title are not searched.
    missingId: {
      id = R.id.author;
      AppCompatTextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.avatar;
      RoundCornerImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.body;
      AppCompatTextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.examStars;
      AppCompatImageView examStars = ViewBindings.findChildViewById(rootView, id);
      if (examStars == null) {
        break missingId;
      }

      id = R.id.identity;
      AppCompatTextView identity = ViewBindings.findChildViewById(rootView, id);
      if (identity == null) {
        break missingId;
      }

      id = R.id.reviewCard;
      ShapeLinearLayout reviewCard = ViewBindings.findChildViewById(rootView, id);
      if (reviewCard == null) {
        break missingId;
      }

      id = R.id.stars;
      LinearLayout stars = ViewBindings.findChildViewById(rootView, id);
      if (stars == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This line is reached only when all eight lookups succeed. The cast requires the root to be
      // a FrameLayout.
      return new ItemOnboardingReviewBinding((FrameLayout) rootView, author, avatar, body,
          examStars, identity, reviewCard, stars, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
