/*
 * Binds the AI-consent dialog for study sets, whose root is a ConstraintLayout holding a title, a
 * message, allow and decline buttons, and two divider views. Both inflate overloads create the
 * tree from R.layout.dialog_study_set_ai_consent and delegate to bind. bind looks up the six
 * children in a fixed order and returns an instance with final fields, or throws a
 * NullPointerException naming the first id it cannot find. Button actions and text are not set
 * here; callers attach them through the fields.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class DialogStudySetAiConsentBinding implements ViewBinding {
  /**
   * Root of the layout; unlike most sibling dialogs it is a ConstraintLayout, and bind casts to
   * that type.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Allow and decline are text views used as buttons; callers attach click handling through these
   * fields.
   */
  @NonNull
  public final AppCompatTextView allowButton;

  @NonNull
  public final AppCompatTextView declineButton;

  /**
   * Both dividers are typed as plain View, so only generic View methods apply to them.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Stores the seven references without checks; bind is where missing views are detected.
   */
  public DialogStudySetAiConsentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView allowButton, @NonNull AppCompatTextView declineButton,
      @NonNull View firstDivider, @NonNull AppCompatTextView message, @NonNull View secondDivider,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.allowButton = allowButton;
    this.declineButton = declineButton;
    this.firstDivider = firstDivider;
    this.message = message;
    this.secondDivider = secondDivider;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStudySetAiConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStudySetAiConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment happens once below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_study_set_ai_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStudySetAiConsentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Order is allow, decline, first divider, message, second divider, title; if the message and
    // title are both missing, the error names message.
    missingId: {
      id = R.id.allowButton;
      AppCompatTextView allowButton = ViewBindings.findChildViewById(rootView, id);
      if (allowButton == null) {
        break missingId;
      }

      id = R.id.declineButton;
      AppCompatTextView declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.firstDivider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.secondDivider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new DialogStudySetAiConsentBinding((ConstraintLayout) rootView, allowButton,
          declineButton, firstDivider, message, secondDivider, title);
    }
    // The id held at the break is the first one that failed, converted here to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
