/*
 * Binds the activity_new_onboarding layout without data binding. bind walks the inflated tree,
 * looks up each required view by id and wraps the three included layouts (dateSummary, media,
 * welcome) in their own binding objects, then stores everything in final fields. Both inflate
 * overloads inflate the layout and delegate to bind, so every path ends in the same lookups. If a
 * required view is absent, bind stops at the first one and throws NullPointerException naming that
 * id.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ActivityNewOnboardingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final LinearLayout buttonBar;

  @NonNull
  public final ShapeTextView continueButton;

  /**
   * These are binding objects for included layouts, not raw views; their own fields reach the
   * views inside each include.
   */
  @NonNull
  public final ViewOnboardingDateSummaryBinding dateSummary;

  @NonNull
  public final ViewOnboardingMediaBinding media;

  @NonNull
  public final Space mediaSpacer;

  @NonNull
  public final LinearLayout navigation;

  @NonNull
  public final LinearLayout options;

  @NonNull
  public final ShapeFrameLayout progress;

  @NonNull
  public final ShapeFrameLayout progressTrack;

  /**
   * This is the same object as rootFrame, because bind casts rootView to FrameLayout for both
   * fields.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout safeContent;

  @NonNull
  public final AppCompatEditText search;

  @NonNull
  public final ShapeFrameLayout searchBox;

  @NonNull
  public final LinearLayout searchResults;

  @NonNull
  public final AppCompatTextView searchStatus;

  @NonNull
  public final LinearLayout stepContent;

  @NonNull
  public final ScrollView stepScroll;

  @NonNull
  public final AppCompatTextView stepSubtitle;

  @NonNull
  public final AppCompatTextView stepTitle;

  @NonNull
  public final ViewOnboardingWelcomeBinding welcome;

  public ActivityNewOnboardingBinding(@NonNull FrameLayout rootFrame,
      @NonNull AppCompatImageView back, @NonNull LinearLayout buttonBar,
      @NonNull ShapeTextView continueButton, @NonNull ViewOnboardingDateSummaryBinding dateSummary,
      @NonNull ViewOnboardingMediaBinding media, @NonNull Space mediaSpacer,
      @NonNull LinearLayout navigation, @NonNull LinearLayout options,
      @NonNull ShapeFrameLayout progress, @NonNull ShapeFrameLayout progressTrack,
      @NonNull FrameLayout root, @NonNull LinearLayout safeContent,
      @NonNull AppCompatEditText search, @NonNull ShapeFrameLayout searchBox,
      @NonNull LinearLayout searchResults, @NonNull AppCompatTextView searchStatus,
      @NonNull LinearLayout stepContent, @NonNull ScrollView stepScroll,
      @NonNull AppCompatTextView stepSubtitle, @NonNull AppCompatTextView stepTitle,
      @NonNull ViewOnboardingWelcomeBinding welcome) {
    this.rootFrame = rootFrame;
    this.back = back;
    this.buttonBar = buttonBar;
    this.continueButton = continueButton;
    this.dateSummary = dateSummary;
    this.media = media;
    this.mediaSpacer = mediaSpacer;
    this.navigation = navigation;
    this.options = options;
    this.progress = progress;
    this.progressTrack = progressTrack;
    this.root = root;
    this.safeContent = safeContent;
    this.search = search;
    this.searchBox = searchBox;
    this.searchResults = searchResults;
    this.searchStatus = searchStatus;
    this.stepContent = stepContent;
    this.stepScroll = stepScroll;
    this.stepSubtitle = stepSubtitle;
    this.stepTitle = stepTitle;
    this.welcome = welcome;
  }

  /**
   * Returns the outermost FrameLayout, which is the view the caller attaches or sets as content.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static ActivityNewOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false lets parent's layout params apply to the
    // root while leaving attachment to the next step. When attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_new_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish here, so a layout missing any required id fails at inflation time.
    return bind(root);
  }

  @NonNull
  public static ActivityNewOnboardingBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup fails it still names the missing view for the
    // message after the block.
    int id;
    // Any break leaves this labelled block and falls through to the throw; only a complete set of
    // views reaches the return inside it.
    missingId: {
      id = R.id.back;
      // findChildViewById searches the descendants of rootView. A null result means the layout has
      // no view with this id.
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.buttonBar;
      LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      id = R.id.continueButton;
      ShapeTextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.dateSummary;
      View dateSummary = ViewBindings.findChildViewById(rootView, id);
      if (dateSummary == null) {
        break missingId;
      }
      // Binding the include right away checks its own required views now. Its bind may throw
      // before the remaining ids here are looked up.
      ViewOnboardingDateSummaryBinding binding_dateSummary = ViewOnboardingDateSummaryBinding.bind(dateSummary);

      id = R.id.media;
      View media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }
      ViewOnboardingMediaBinding binding_media = ViewOnboardingMediaBinding.bind(media);

      id = R.id.mediaSpacer;
      Space mediaSpacer = ViewBindings.findChildViewById(rootView, id);
      if (mediaSpacer == null) {
        break missingId;
      }

      id = R.id.navigation;
      LinearLayout navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.options;
      LinearLayout options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.progress;
      ShapeFrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressTrack;
      ShapeFrameLayout progressTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressTrack == null) {
        break missingId;
      }

      // The root needs no lookup because rootView itself is cast. The cast throws
      // ClassCastException if the layout's top view is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.safeContent;
      LinearLayout safeContent = ViewBindings.findChildViewById(rootView, id);
      if (safeContent == null) {
        break missingId;
      }

      id = R.id.search;
      AppCompatEditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchBox;
      ShapeFrameLayout searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchResults;
      LinearLayout searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.searchStatus;
      AppCompatTextView searchStatus = ViewBindings.findChildViewById(rootView, id);
      if (searchStatus == null) {
        break missingId;
      }

      id = R.id.stepContent;
      LinearLayout stepContent = ViewBindings.findChildViewById(rootView, id);
      if (stepContent == null) {
        break missingId;
      }

      id = R.id.stepScroll;
      ScrollView stepScroll = ViewBindings.findChildViewById(rootView, id);
      if (stepScroll == null) {
        break missingId;
      }

      id = R.id.stepSubtitle;
      AppCompatTextView stepSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (stepSubtitle == null) {
        break missingId;
      }

      id = R.id.stepTitle;
      AppCompatTextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      id = R.id.welcome;
      View welcome = ViewBindings.findChildViewById(rootView, id);
      if (welcome == null) {
        break missingId;
      }
      ViewOnboardingWelcomeBinding binding_welcome = ViewOnboardingWelcomeBinding.bind(welcome);

      // Arguments must follow the constructor's parameter order. Several parameters share a type,
      // such as the LinearLayouts navigation and options, so a swapped pair would still compile.
      return new ActivityNewOnboardingBinding((FrameLayout) rootView, back, buttonBar,
          continueButton, binding_dateSummary, binding_media, mediaSpacer, navigation, options,
          progress, progressTrack, root, safeContent, search, searchBox, searchResults, searchStatus,
          stepContent, stepScroll, stepSubtitle, stepTitle, binding_welcome);
    }
    // Gives the full name, e.g. "com.jalvofen.panda:id/back", not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if the layout lacked the continueButton view, back and buttonBar would be
    // found, the third check would break out with id set to R.id.continueButton, and the message
    // would end with that view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
