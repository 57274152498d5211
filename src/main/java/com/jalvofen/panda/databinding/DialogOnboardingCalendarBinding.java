/*
 * Binds the onboarding calendar dialog: a close control, a confirm button, a month label, previous
 * and next arrows, a weekday header container, and a RecyclerView of days. Either inflate overload
 * creates the tree from R.layout.dialog_onboarding_calendar and hands it to bind. bind resolves
 * the seven views under the root one by one and builds an instance with final fields, or throws a
 * NullPointerException naming the first id that is absent. Nothing here fills the views; month
 * text, weekday labels and the day list are left for callers to populate.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogOnboardingCalendarBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot and required by bind to be a ShapeLinearLayout.
   */
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ShapeFrameLayout close;

  @NonNull
  public final ShapeTextView confirm;

  /**
   * Found by bind but given no adapter or layout manager here, so it shows nothing until a caller
   * sets them.
   */
  @NonNull
  public final RecyclerView days;

  @NonNull
  public final AppCompatTextView month;

  @NonNull
  public final AppCompatImageView next;

  @NonNull
  public final AppCompatImageView previous;

  /**
   * Header container whose children are not bound individually.
   */
  @NonNull
  public final LinearLayout weekdays;

  /**
   * Assigns the eight references as given; only bind checks that each child view exists.
   */
  public DialogOnboardingCalendarBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ShapeFrameLayout close, @NonNull ShapeTextView confirm,
      @NonNull RecyclerView days, @NonNull AppCompatTextView month, @NonNull AppCompatImageView next,
      @NonNull AppCompatImageView previous, @NonNull LinearLayout weekdays) {
    this.rootView = rootView;
    this.close = close;
    this.confirm = confirm;
    this.days = days;
    this.month = month;
    this.next = next;
    this.previous = previous;
    this.weekdays = weekdays;
  }

  @Override
  @NonNull
  public ShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOnboardingCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOnboardingCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false and done below instead, so the root is added to the parent at most
    // once; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_onboarding_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOnboardingCalendarBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Checks run close, confirm, days, month, next, previous, weekdays; if month and next are both
    // missing, the error names month, which is checked earlier.
    missingId: {
      id = R.id.close;
      ShapeFrameLayout close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.confirm;
      ShapeTextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.days;
      RecyclerView days = ViewBindings.findChildViewById(rootView, id);
      if (days == null) {
        break missingId;
      }

      id = R.id.month;
      AppCompatTextView month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      // Next and previous share a type, so only their distinct ids keep them apart; a layout that
      // swaps those ids would bind the arrows in reverse.
      id = R.id.next;
      AppCompatImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.previous;
      AppCompatImageView previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.weekdays;
      LinearLayout weekdays = ViewBindings.findChildViewById(rootView, id);
      if (weekdays == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is a different type.
      return new DialogOnboardingCalendarBinding((ShapeLinearLayout) rootView, close, confirm, days,
          month, next, previous, weekdays);
    }
    // Builds the error text from the resource name of the id last assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
