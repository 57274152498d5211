/*
 * Holds typed references to the root and four child views of the dialog_free_user_watch_ad layout.
 * Either inflate overload inflates the layout and hands its root to bind. bind looks up each child
 * by id and calls the constructor only after all four are found. The fields are final and set
 * once, so a binding stays tied to the one view tree it was built from.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogFreeUserWatchAdBinding implements ViewBinding {

    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final View layoutClose;

    @NonNull
    public final ShapeTextView tvContinue;

    @NonNull
    public final AppCompatTextView tvTitle;

    public DialogFreeUserWatchAdBinding(
            @NonNull ShapeConstraintLayout rootView,
            @NonNull AppCompatImageView ivClose,
            @NonNull View layoutClose,
            @NonNull ShapeTextView tvContinue,
            @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.layoutClose = layoutClose;
        this.tvContinue = tvContinue;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFreeUserWatchAdBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogFreeUserWatchAdBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation always passes false for attachToRoot, so the returned view is the layout's own
        // root rather than the parent, while parent still supplies layout params. When
        // attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        View root = layoutInflater.inflate(R.layout.dialog_free_user_watch_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFreeUserWatchAdBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so on a break it holds the id of the first view that
        // was not found.
        int id;
        missingId: {
            id = R.id.ivClose;
            AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.layoutClose;
            View layoutClose = ViewBindings.findChildViewById(rootView, id);
            if (layoutClose == null) {
                break missingId;
            }

            id = R.id.tvContinue;
            ShapeTextView tvContinue = ViewBindings.findChildViewById(rootView, id);
            if (tvContinue == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast without a check; a layout whose root is not a ShapeConstraintLayout
            // throws ClassCastException here.
            return new DialogFreeUserWatchAdBinding(
                    (ShapeConstraintLayout) rootView, ivClose, layoutClose, tvContinue, tvTitle);
        }
        // Example: if ivClose and layoutClose are found but tvContinue is not, id holds
        // R.id.tvContinue and the message ends with its resource name, such as a name ending in
        // id/tvContinue.
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
