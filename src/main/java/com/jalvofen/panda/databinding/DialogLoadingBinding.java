/*
 * Wraps the dialog_loading layout, whose root is a FrameLayout and which exposes no child views;
 * inflate creates the view tree, and bind wraps its root so the binding carries nothing beyond
 * getRoot.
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

public final class DialogLoadingBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    public DialogLoadingBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogLoadingBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so bind receives the inflated root; parent must be
        // non-null when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLoadingBinding bind(@NonNull View rootView) {
        // With no child lookups, this explicit check is the only null guard before the FrameLayout
        // cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new DialogLoadingBinding((FrameLayout) rootView);
    }
}
