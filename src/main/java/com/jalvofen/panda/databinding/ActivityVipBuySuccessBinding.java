/*
 * Gives typed access to the views of R.layout.activity_vip_buy_success and offers static factories
 * that either inflate that layout or attach to a view already inflated from it. Each factory
 * passes the layout id to a ViewDataBinding helper, which returns a concrete binding. That
 * binding, ActivityVipBuySuccessBindingImpl, fills the view fields once through the constructor.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

/**
 * Holds one final field per view with an id in the layout. The fields are set in the constructor
 * and never reassigned, so a field refers to the same view for the whole life of the binding.
 */
public abstract class ActivityVipBuySuccessBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.view.View backButton;
    @NonNull
    public final com.hjq.shape.view.ShapeTextView btnStartSolve;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivTopIcon;
    @NonNull
    public final com.hjq.shape.layout.ShapeFrameLayout layoutPlus;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout main;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvSolve;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTitleHave;
    @NonNull
    public final com.hjq.shape.view.ShapeView viewBottom;

    /**
     * The views arrive in a fixed parameter order, and the subclass reads them from its mapped
     * array in that same order. _localFieldCount is handed to ViewDataBinding, and the subclass
     * shown here passes 0.
     */
    public ActivityVipBuySuccessBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View backButton
        , com.hjq.shape.view.ShapeTextView btnStartSolve
        , androidx.appcompat.widget.AppCompatImageView ivTopIcon
        , com.hjq.shape.layout.ShapeFrameLayout layoutPlus
        , androidx.constraintlayout.widget.ConstraintLayout main
        , androidx.appcompat.widget.AppCompatTextView tvSolve
        , androidx.appcompat.widget.AppCompatTextView tvTitleHave
        , com.hjq.shape.view.ShapeView viewBottom
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.btnStartSolve = btnStartSolve;
        this.ivTopIcon = ivTopIcon;
        this.layoutPlus = layoutPlus;
        this.main = main;
        this.tvSolve = tvSolve;
        this.tvTitleHave = tvTitleHave;
        this.viewBottom = viewBottom;
    }

    /**
     * Uses the default DataBindingComponent from DataBindingUtil. As with LayoutInflater, the new
     * layout is added to root only when attachToRoot is true.
     */
    @NonNull
    public static ActivityVipBuySuccessBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityVipBuySuccessBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate path ends here. inflateInternal inflates R.layout.activity_vip_buy_success
        // and returns the binding created for the new root view.
        return androidx.databinding.ViewDataBinding.<ActivityVipBuySuccessBinding>inflateInternal(inflater, R.layout.activity_vip_buy_success, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and no attachment, so the caller must place getRoot() into a window
     * or view hierarchy itself.
     */
    @NonNull
    public static ActivityVipBuySuccessBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityVipBuySuccessBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<ActivityVipBuySuccessBinding>inflateInternal(inflater, R.layout.activity_vip_buy_success, null, false, component);
    }
    /**
     * Wraps an existing view tree instead of inflating a new one, using the default component.
     */
    public static ActivityVipBuySuccessBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityVipBuySuccessBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The cast holds only if view came from activity_vip_buy_success. The layout id tells
        // ViewDataBinding which binding class to build for that view.
        return (ActivityVipBuySuccessBinding)bind(component, view, R.layout.activity_vip_buy_success);
    }
}
