/*
 * Binds a dialog layout with a RelativeLayout root and eight required child views: seven TextViews
 * and one ConstraintLayout. inflate reads the layout and hands the root to bind, which looks up
 * each child by ID in a fixed order and stops at the first one not found. The holder it returns
 * keeps every view in a public final field, so callers read the views directly instead of
 * repeating findViewById.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class DialogBudgetGoodMorningBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView button;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView icTop;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvIcon;

  @NonNull
  public final TextView tvStreakBonus;

  public DialogBudgetGoodMorningBinding(@NonNull RelativeLayout rootView, @NonNull TextView amount,
      @NonNull TextView button, @NonNull TextView closeButton,
      @NonNull ConstraintLayout content, @NonNull TextView icTop, @NonNull TextView title,
      @NonNull TextView tvIcon, @NonNull TextView tvStreakBonus) {
    // Stores the views as passed, with no lookup or null check, so bind is the path that
    // guarantees each field is present.
    this.rootView = rootView;
    this.amount = amount;
    this.button = button;
    this.closeButton = closeButton;
    this.content = content;
    this.icTop = icTop;
    this.title = title;
    this.tvIcon = tvIcon;
    this.tvStreakBonus = tvStreakBonus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBudgetGoodMorningBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBudgetGoodMorningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, with attachToRoot false. Attaching happens
    // next and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_budget_good_morning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBudgetGoodMorningBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so a missing view can be reported by its resource name.
    int id;
    // Example: if amount and button are found but close_button is not, id still holds
    // R.id.close_button at the break. The exception therefore names that ID, and no later lookup
    // runs.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ic_top;
      TextView icTop = ViewBindings.findChildViewById(rootView, id);
      if (icTop == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_icon;
      TextView tvIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvIcon == null) {
        break missingId;
      }

      id = R.id.tv_streak_bonus;
      TextView tvStreakBonus = ViewBindings.findChildViewById(rootView, id);
      if (tvStreakBonus == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast assumes the layout root is a
      // RelativeLayout and throws ClassCastException otherwise.
      return new DialogBudgetGoodMorningBinding((RelativeLayout) rootView, amount, button,
          closeButton, content, icTop, title, tvIcon, tvStreakBonus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
