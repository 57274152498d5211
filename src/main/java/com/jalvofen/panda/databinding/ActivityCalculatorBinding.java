/*
 * Abstract data-binding class for the calculator screen, exposing its title, math input box,
 * result view, keyboard and toggle view. Instances come from the static inflate and bind
 * factories, which give the layout resource activity_calculator to the data binding library. The
 * library builds the concrete subclass, which calls the constructor here with the views it has
 * located. Factories without a component argument pass the default component.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.calculator.MyTogglesView;
import com.jalvofen.panda.ui.calculator.keyboard.MathKeyBoard;
import com.jalvofen.panda.ui.calculator.widgets.CalResult;
import com.jalvofen.panda.ui.calculator.widgets.MathBox;
import com.jalvofen.panda.ui.view.TitleView;

public abstract class ActivityCalculatorBinding extends ViewDataBinding {
  @NonNull
  public final MathKeyBoard keyboard;

  @NonNull
  public final MathBox mathbox;

  @NonNull
  public final CalResult result;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final MyTogglesView viewToggles;

  /**
   * Called by the concrete subclass with views already found in the tree. The base constructor
   * runs first and receives the observed-field count.
   */
  public ActivityCalculatorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MathKeyBoard keyboard, MathBox mathbox, CalResult result, TitleView titleView,
      MyTogglesView viewToggles) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keyboard = keyboard;
    this.mathbox = mathbox;
    this.result = result;
    this.titleView = titleView;
    this.viewToggles = viewToggles;
  }

  /**
   * Produces a detached tree by chaining to the component overload, which uses a null parent and
   * attach false.
   */
  @NonNull
  public static ActivityCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a parent lets the inflated root take its layout parameters, and attachToRoot true also
   * adds the root as a child.
   */
  @NonNull
  public static ActivityCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCalculatorBinding>inflateInternal(inflater, R.layout.activity_calculator, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCalculatorBinding>inflateInternal(inflater, R.layout.activity_calculator, null, false, component);
  }

  /**
   * Use this when the calculator layout is already inflated. The library picks the subclass from
   * the layout id, so the cast needs that id to match.
   */
  public static ActivityCalculatorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCalculatorBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCalculatorBinding)bind(component, view, R.layout.activity_calculator);
  }
}
