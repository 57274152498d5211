/*
 * Binds the onboarding welcome layout: a FrameLayout root with a content column, a scroll view and
 * three logo rows, each row exposed as its own nested ViewOnboardingLogoRowBinding. Callers either
 * inflate, which delegates to bind, or call bind on an existing view. bind checks the five ids in
 * a fixed order and stops at the first one not found, reporting its resource name in a
 * NullPointerException.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewOnboardingWelcomeBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ViewOnboardingLogoRowBinding logo1;

  @NonNull
  public final ViewOnboardingLogoRowBinding logo2;

  @NonNull
  public final ViewOnboardingLogoRowBinding logo3;

  @NonNull
  public final ScrollView scroll;

  public ViewOnboardingWelcomeBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout content, @NonNull ViewOnboardingLogoRowBinding logo1,
      @NonNull ViewOnboardingLogoRowBinding logo2, @NonNull ViewOnboardingLogoRowBinding logo3,
      @NonNull ScrollView scroll) {
    this.rootView = rootView;
    this.content = content;
    this.logo1 = logo1;
    this.logo2 = logo2;
    this.logo3 = logo3;
    this.scroll = scroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOnboardingWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOnboardingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here; when attachToParent is true the root is added to parent afterwards, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.view_onboarding_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOnboardingWelcomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.logo1;
      // Fetched as a plain View because it is not stored directly but handed to
      // ViewOnboardingLogoRowBinding's bind to build a nested binding.
      View logo1 = ViewBindings.findChildViewById(rootView, id);
      if (logo1 == null) {
        break missingId;
      }
      // Each row binding is built right after its view is found, so a failure inside it happens
      // before later ids such as scroll are checked.
      ViewOnboardingLogoRowBinding binding_logo1 = ViewOnboardingLogoRowBinding.bind(logo1);

      id = R.id.logo2;
      View logo2 = ViewBindings.findChildViewById(rootView, id);
      if (logo2 == null) {
        break missingId;
      }
      ViewOnboardingLogoRowBinding binding_logo2 = ViewOnboardingLogoRowBinding.bind(logo2);

      id = R.id.logo3;
      View logo3 = ViewBindings.findChildViewById(rootView, id);
      if (logo3 == null) {
        break missingId;
      }
      ViewOnboardingLogoRowBinding binding_logo3 = ViewOnboardingLogoRowBinding.bind(logo3);

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout, and the three row bindings keep their logo1 to logo3
      // order in the constructor.
      return new ViewOnboardingWelcomeBinding((FrameLayout) rootView, content, binding_logo1,
          binding_logo2, binding_logo3, scroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
