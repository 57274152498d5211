/*
 * Binds the item_math_keyboard layout, a single FrameLayout that serves as both root and fl.
 * inflate builds the view and hands it to bind, which needs no id lookup and stores the same view
 * in both fields.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalvofen.panda.R;

public final class ItemMathKeyboardBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout fl;

  public ItemMathKeyboardBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fl) {
    this.rootView = rootView;
    this.fl = fl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMathKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMathKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent. With
    // attachToParent true, a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_math_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMathKeyboardBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly, with "rootView" as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout fl = (FrameLayout) rootView;

    return new ItemMathKeyboardBinding((FrameLayout) rootView, fl);
  }
}
