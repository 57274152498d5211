/*
 * Holds typed references to the ShapeConstraintLayout root of the dialog_ocr_fial layout and four
 * children: a back target typed as a plain View, two text views and a ShapeTextView. Either
 * inflate overload inflates the layout and passes its root to bind. bind looks up each child by id
 * in order and constructs the binding only when all are present.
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
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogOcrFialBinding implements ViewBinding {

    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final View ivBack;

    @NonNull
    public final AppCompatTextView tvOcrFailContent;

    @NonNull
    public final AppCompatTextView tvOcrFailTitle;

    @NonNull
    public final ShapeTextView tvRetake;

    /**
     * Assigns views that are already resolved; bind is the path that guarantees none of them are
     * null.
     */
    public DialogOcrFialBinding(
            @NonNull ShapeConstraintLayout rootView,
            @NonNull View ivBack,
            @NonNull AppCompatTextView tvOcrFailContent,
            @NonNull AppCompatTextView tvOcrFailTitle,
            @NonNull ShapeTextView tvRetake) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.tvOcrFailContent = tvOcrFailContent;
        this.tvOcrFailTitle = tvOcrFailTitle;
        this.tvRetake = tvRetake;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogOcrFialBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogOcrFialBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so the layout root itself is bound; parent, if any, still shapes
        // its layout params, and it must be non-null when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.dialog_ocr_fial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogOcrFialBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block to the throw, with id left at the view that was
        // missing.
        missingId: {
            id = R.id.ivBack;
            View ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.tvOcrFailContent;
            AppCompatTextView tvOcrFailContent = ViewBindings.findChildViewById(rootView, id);
            if (tvOcrFailContent == null) {
                break missingId;
            }

            id = R.id.tvOcrFailTitle;
            AppCompatTextView tvOcrFailTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvOcrFailTitle == null) {
                break missingId;
            }

            id = R.id.tvRetake;
            ShapeTextView tvRetake = ViewBindings.findChildViewById(rootView, id);
            if (tvRetake == null) {
                break missingId;
            }

            // Unchecked cast: a root of any other type throws ClassCastException.
            return new DialogOcrFialBinding(
                    (ShapeConstraintLayout) rootView, ivBack, tvOcrFailContent, tvOcrFailTitle,
                    tvRetake);
        }
        // Example: if only tvRetake is absent, the three earlier lookups succeed and the message
        // ends with the resource name of R.id.tvRetake.
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
