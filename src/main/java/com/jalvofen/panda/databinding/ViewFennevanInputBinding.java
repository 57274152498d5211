/*
 * Turns the view_fennevan_input layout into one object holding typed references to its root and
 * its child views, among them an AppCompatEditText, several AppCompatImageView buttons, a
 * LottieAnimationView and a WaveformView. Both inflate overloads end in bind, which looks up each
 * required child, stops at the first one absent, and otherwise passes all of them to the
 * constructor. After construction the object holds only final references, so the fields keep
 * pointing at the views found during bind even if the hierarchy is changed later.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.layout.ShapeFrameLayout;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.WaveformView;

/**
 * Binds view_fennevan_input. Seventeen views are required: layoutSolveRoot is the root itself, and
 * the other sixteen are found by id under it.
 */
public final class ViewFennevanInputBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, returned by getRoot; bind sets it to the same object as
   * layoutSolveRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final TextView holdToSpeakLabel;

  @NonNull
  public final FrameLayout inputBarLayout;

  @NonNull
  public final ShapeFrameLayout inputContainer;

  @NonNull
  public final AppCompatImageView keyboardButton;

  @NonNull
  public final LinearLayout layoutSolveRoot;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final FrameLayout rightButtonContainer;

  @NonNull
  public final AppCompatImageView sendButton;

  @NonNull
  public final AppCompatImageView stopButton;

  @NonNull
  public final AppCompatImageView voiceButton;

  @NonNull
  public final LinearLayout voiceButtonLayout;

  @NonNull
  public final AppCompatImageView voiceClearButton;

  @NonNull
  public final FrameLayout voicePanelLayout;

  @NonNull
  public final AppCompatImageView voiceRecordButton;

  @NonNull
  public final AppCompatImageView voiceSendButton;

  @NonNull
  public final WaveformView waveformView;

  /**
   * Stores the references as given and checks nothing itself; when it is reached through bind,
   * every argument has already been found under the same root and is non-null.
   */
  public ViewFennevanInputBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText editText, @NonNull TextView holdToSpeakLabel,
      @NonNull FrameLayout inputBarLayout, @NonNull ShapeFrameLayout inputContainer,
      @NonNull AppCompatImageView keyboardButton, @NonNull LinearLayout layoutSolveRoot,
      @NonNull LottieAnimationView lottieView, @NonNull FrameLayout rightButtonContainer,
      @NonNull AppCompatImageView sendButton, @NonNull AppCompatImageView stopButton,
      @NonNull AppCompatImageView voiceButton, @NonNull LinearLayout voiceButtonLayout,
      @NonNull AppCompatImageView voiceClearButton, @NonNull FrameLayout voicePanelLayout,
      @NonNull AppCompatImageView voiceRecordButton, @NonNull AppCompatImageView voiceSendButton,
      @NonNull WaveformView waveformView) {
    this.rootView = rootView;
    this.editText = editText;
    this.holdToSpeakLabel = holdToSpeakLabel;
    this.inputBarLayout = inputBarLayout;
    this.inputContainer = inputContainer;
    this.keyboardButton = keyboardButton;
    this.layoutSolveRoot = layoutSolveRoot;
    this.lottieView = lottieView;
    this.rightButtonContainer = rightButtonContainer;
    this.sendButton = sendButton;
    this.stopButton = stopButton;
    this.voiceButton = voiceButton;
    this.voiceButtonLayout = voiceButtonLayout;
    this.voiceClearButton = voiceClearButton;
    this.voicePanelLayout = voicePanelLayout;
    this.voiceRecordButton = voiceRecordButton;
    this.voiceSendButton = voiceSendButton;
    this.waveformView = waveformView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root to a
   * container itself.
   */
  @NonNull
  public static ViewFennevanInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFennevanInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. attachToRoot
    // stays false, and the explicit addView below does the attaching, so bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.view_fennevan_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout because it is cast for both rootView and layoutSolveRoot. A
   * root of another type throws ClassCastException, but only after the first five lookups have
   * passed.
   */
  @NonNull
  public static ViewFennevanInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // Lookups run in this fixed order, and id is overwritten before each one, so only the first
      // missing view is reported. For example, if sendButton and waveformView are both absent, the
      // message names sendButton.
      id = R.id.editText;
      // ViewBindings.findChildViewById searches the children of rootView and not rootView itself,
      // which is why the root is taken by cast further down instead of by id.
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.holdToSpeakLabel;
      TextView holdToSpeakLabel = ViewBindings.findChildViewById(rootView, id);
      if (holdToSpeakLabel == null) {
        break missingId;
      }

      id = R.id.inputBarLayout;
      FrameLayout inputBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputBarLayout == null) {
        break missingId;
      }

      id = R.id.inputContainer;
      ShapeFrameLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.keyboardButton;
      AppCompatImageView keyboardButton = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButton == null) {
        break missingId;
      }

      // The root is not looked up; it is cast here and also passed as layoutSolveRoot.
      LinearLayout layoutSolveRoot = (LinearLayout) rootView;

      id = R.id.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.rightButtonContainer;
      FrameLayout rightButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightButtonContainer == null) {
        break missingId;
      }

      id = R.id.sendButton;
      AppCompatImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      AppCompatImageView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.voiceButton;
      AppCompatImageView voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.voiceButtonLayout;
      LinearLayout voiceButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceButtonLayout == null) {
        break missingId;
      }

      id = R.id.voiceClearButton;
      AppCompatImageView voiceClearButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceClearButton == null) {
        break missingId;
      }

      id = R.id.voicePanelLayout;
      FrameLayout voicePanelLayout = ViewBindings.findChildViewById(rootView, id);
      if (voicePanelLayout == null) {
        break missingId;
      }

      id = R.id.voiceRecordButton;
      AppCompatImageView voiceRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecordButton == null) {
        break missingId;
      }

      id = R.id.voiceSendButton;
      AppCompatImageView voiceSendButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceSendButton == null) {
        break missingId;
      }

      id = R.id.waveformView;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned a view.
      return new ViewFennevanInputBinding((LinearLayout) rootView, editText, holdToSpeakLabel,
          inputBarLayout, inputContainer, keyboardButton, layoutSolveRoot, lottieView,
          rightButtonContainer, sendButton, stopButton, voiceButton, voiceButtonLayout,
          voiceClearButton, voicePanelLayout, voiceRecordButton, voiceSendButton, waveformView);
    }
    // Resolves the id left by the failed lookup into its full resource name, so the message shows
    // a readable name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception rather than returned as null, so callers of bind
    // and inflate never receive a binding with an absent field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
