/*
 * Wraps the item_exam_prep_filter layout, whose root, a ShapeTextView, is the only bound view;
 * bind does no child lookups and simply casts the view it is given.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class ItemExamPrepFilterBinding implements ViewBinding {

    @NonNull
    public final ShapeTextView root;

    public ItemExamPrepFilterBinding(@NonNull ShapeTextView root) {
        this.root = root;
    }

    @Override
    @NonNull
    public ShapeTextView getRoot() {
        return root;
    }

    @NonNull
    public static ItemExamPrepFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemExamPrepFilterBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.item_exam_prep_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemExamPrepFilterBinding bind(@NonNull View rootView) {
        // The explicit check throws a NullPointerException with the message rootView. Without it,
        // the cast would accept null, because casting null succeeds in Java, and the result would
        // be a binding with a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemExamPrepFilterBinding((ShapeTextView) rootView);
    }
}
