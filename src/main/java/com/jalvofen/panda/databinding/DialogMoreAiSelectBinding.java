/*
 * Holds typed references to the FrameLayout root of the dialog_more_ai_select layout and its four
 * children: a close target, a close icon, a ShapeRecyclerView and a title. inflate builds the view
 * tree and passes its root to bind, which resolves each child by id and only then constructs the
 * binding.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeRecyclerView;
import com.jalvofen.panda.R;

public final class DialogMoreAiSelectBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    /**
     * btnClose is typed as a plain View, so only View methods such as click listeners are
     * available on it without a cast.
     */
    @NonNull
    public final View btnClose;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final ShapeRecyclerView rvAiModes;

    @NonNull
    public final AppCompatTextView tvTitle;

    public DialogMoreAiSelectBinding(
            @NonNull FrameLayout rootView,
            @NonNull View btnClose,
            @NonNull AppCompatImageView ivClose,
            @NonNull ShapeRecyclerView rvAiModes,
            @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.ivClose = ivClose;
        this.rvAiModes = rvAiModes;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMoreAiSelectBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogMoreAiSelectBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false, so bind gets the layout root; parent must be non-null when
        // attachToParent is true.
        View root = layoutInflater.inflate(R.layout.dialog_more_ai_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMoreAiSelectBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it holding the first id that was not
        // found.
        missingId: {
            id = R.id.btnClose;
            View btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.ivClose;
            AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.rvAiModes;
            ShapeRecyclerView rvAiModes = ViewBindings.findChildViewById(rootView, id);
            if (rvAiModes == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast unchecked to FrameLayout; a layout with another root type throws
            // ClassCastException.
            return new DialogMoreAiSelectBinding(
                    (FrameLayout) rootView, btnClose, ivClose, rvAiModes, tvTitle);
        }
        // Example: if btnClose and ivClose are found but rvAiModes is not, the exception message
        // carries the resource name of R.id.rvAiModes, and tvTitle is never looked up.
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
