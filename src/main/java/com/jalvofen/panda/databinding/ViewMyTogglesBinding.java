/*
 * Binds view_my_toggles by looking up two TextViews, btnBasic and btnFunctions, under a
 * LinearLayout root and keeping them with the root in final fields. Both inflate overloads inflate
 * the layout without attaching it through the inflater, optionally add it to the parent
 * themselves, then delegate to bind.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ViewMyTogglesBinding implements ViewBinding {

    @NonNull public final LinearLayout rootView;

    @NonNull public final TextView btnBasic;

    @NonNull public final TextView btnFunctions;

    public ViewMyTogglesBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBasic,
            @NonNull TextView btnFunctions) {
        this.rootView = rootView;
        this.btnBasic = btnBasic;
        this.btnFunctions = btnFunctions;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewMyTogglesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewMyTogglesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater fit layout params to the parent
        // while still returning the layout's own root for bind.
        View root = inflater.inflate(R.layout.view_my_toggles, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewMyTogglesBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first child view that is missing.
        int id;
        missingId: {
            // btn_basic is checked before btn_functions, so if both are missing the message names
            // btn_basic.
            id = R.id.btn_basic;
            TextView btnBasic = ViewBindings.findChildViewById(rootView, id);
            if (btnBasic == null) {
                break missingId;
            }

            id = R.id.btn_functions;
            TextView btnFunctions = ViewBindings.findChildViewById(rootView, id);
            if (btnFunctions == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; any other type throws
            // ClassCastException here.
            return new ViewMyTogglesBinding((LinearLayout) rootView, btnBasic, btnFunctions);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
