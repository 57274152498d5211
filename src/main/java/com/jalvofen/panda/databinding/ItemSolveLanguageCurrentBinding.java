/*
 * Binds the item_solve_language_current layout: a ShapeConstraintLayout root with a language label
 * and a check icon. bind looks up ivCheck and then tvLanguageName, and builds the binding only
 * once both exist. The two inflate overloads differ only in whether a parent lends layout params
 * and receives the root.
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
import com.jalvofen.panda.R;

public final class ItemSolveLanguageCurrentBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView ivCheck;

    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView tvLanguageName;

    /**
     * The parameter order differs from the field declaration order, so callers that construct this
     * directly pass root, ivCheck, tvLanguageName.
     */
    public ItemSolveLanguageCurrentBinding(@NonNull ShapeConstraintLayout rootView,
            @NonNull AppCompatImageView ivCheck, @NonNull AppCompatTextView tvLanguageName) {
        this.rootView = rootView;
        this.ivCheck = ivCheck;
        this.tvLanguageName = tvLanguageName;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSolveLanguageCurrentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSolveLanguageCurrentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent lends layout params only. The root is attached by addView afterwards, which
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_solve_language_current, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSolveLanguageCurrentBinding bind(@NonNull View rootView) {
        // Leaving the block means a required child is missing; id then holds its resource id.
        int id;
        missingId: {
            // ivCheck is checked first, so a layout lacking both children reports ivCheck.
            id = R.id.ivCheck;
            AppCompatImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
            if (ivCheck == null) {
                break missingId;
            }

            id = R.id.tvLanguageName;
            AppCompatTextView tvLanguageName = ViewBindings.findChildViewById(rootView, id);
            if (tvLanguageName == null) {
                break missingId;
            }

            // Throws ClassCastException, not the missing-view error, if the layout root is another
            // type.
            return new ItemSolveLanguageCurrentBinding((ShapeConstraintLayout) rootView, ivCheck, tvLanguageName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
