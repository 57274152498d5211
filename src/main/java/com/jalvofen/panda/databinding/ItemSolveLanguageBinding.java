/*
 * Binds the item_solve_language layout: a ShapeConstraintLayout root with a single language-name
 * label. bind makes one lookup and either returns the binding or throws, so tvLanguageName is set
 * on every instance that is built.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.jalvofen.panda.R;

public final class ItemSolveLanguageBinding implements ViewBinding {
    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView tvLanguageName;

    public ItemSolveLanguageBinding(@NonNull ShapeConstraintLayout rootView,
            @NonNull AppCompatTextView tvLanguageName) {
        this.rootView = rootView;
        this.tvLanguageName = tvLanguageName;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSolveLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSolveLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent with attaching off applies the parent's layout params. addView
        // then attaches on request, and fails with a NullPointerException if parent is null.
        View root = inflater.inflate(R.layout.item_solve_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSolveLanguageBinding bind(@NonNull View rootView) {
        // With only one required child there is no labeled block, and the failure is handled
        // inline.
        int id = R.id.tvLanguageName;
        AppCompatTextView tvLanguageName = ViewBindings.findChildViewById(rootView, id);
        if (tvLanguageName == null) {
            // Yields a name such as package:id/tvLanguageName for the exception message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Throws ClassCastException if the root is not a ShapeConstraintLayout.
        return new ItemSolveLanguageBinding((ShapeConstraintLayout) rootView, tvLanguageName);
    }
}
