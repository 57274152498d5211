/*
 * Gives typed access to the five views of R.layout.activity_vip_mode_contrast, including the app's
 * own TitleView and AIModeContrastView. It also offers static factories that inflate the layout or
 * attach to a view already inflated from it. Every factory hands the layout id to ViewDataBinding,
 * which returns a concrete binding. ActivityVipModeContrastBindingImpl then sets the fields once
 * through this constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Each field is final and assigned only in the constructor, so it refers to the same view for as
 * long as the binding exists.
 */
public abstract class ActivityVipModeContrastBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final com.hjq.shape.view.ShapeTextView btnBottom;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout main;
    @NonNull
    public final com.jalvofen.panda.ui.view.TitleView titleView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTitle;
    @NonNull
    public final com.jalvofen.panda.ui.view.AIModeContrastView viewAIContrast;

    /**
     * The parameter order is fixed, and the subclass supplies the views from its mapped array in
     * exactly this order. The local field count goes to ViewDataBinding, and the subclass passes
     * 0.
     */
    public ActivityVipModeContrastBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.hjq.shape.view.ShapeTextView btnBottom
        , androidx.constraintlayout.widget.ConstraintLayout main
        , com.jalvofen.panda.ui.view.TitleView titleView
        , androidx.appcompat.widget.AppCompatTextView tvTitle
        , com.jalvofen.panda.ui.view.AIModeContrastView viewAIContrast
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBottom = btnBottom;
        this.main = main;
        this.titleView = titleView;
        this.tvTitle = tvTitle;
        this.viewAIContrast = viewAIContrast;
    }

    /**
     * Uses DataBindingUtil's default component. The layout is attached to root only when
     * attachToRoot is true.
     */
    @NonNull
    public static ActivityVipModeContrastBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityVipModeContrastBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // All inflate overloads reach this call, which inflates
        // R.layout.activity_vip_mode_contrast and returns the matching binding for the new root.
        return androidx.databinding.ViewDataBinding.<ActivityVipModeContrastBinding>inflateInternal(inflater, R.layout.activity_vip_mode_contrast, root, attachToRoot, component);
    }
    /**
     * Inflates without a parent, so the caller must add getRoot() to the screen itself.
     */
    @NonNull
    public static ActivityVipModeContrastBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityVipModeContrastBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<ActivityVipModeContrastBinding>inflateInternal(inflater, R.layout.activity_vip_mode_contrast, null, false, component);
    }
    /**
     * Builds a binding around an existing view tree instead of inflating a new one.
     */
    public static ActivityVipModeContrastBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityVipModeContrastBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Succeeds only for a view inflated from activity_vip_mode_contrast. The layout id lets
        // ViewDataBinding pick the binding class before the cast.
        return (ActivityVipModeContrastBinding)bind(component, view, R.layout.activity_vip_mode_contrast);
    }
}
