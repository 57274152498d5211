/*
 * Holds typed references to the ShapeConstraintLayout root of the dialog_ocr_supplement layout and
 * five children: a skip TextView, a solve ShapeTextView, an instructions edit text, and title and
 * subtitle text views. Both inflate overloads route the new root through bind. bind resolves
 * snake_case ids into camelCase fields and fails on the first one it cannot find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogOcrSupplementBinding implements ViewBinding {

    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final TextView btnSkip;

    @NonNull
    public final ShapeTextView btnSolve;

    @NonNull
    public final AppCompatEditText etInstructions;

    @NonNull
    public final TextView tvSubtitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Stores the resolved views in the field order used by bind; it checks nothing itself.
     */
    public DialogOcrSupplementBinding(
            @NonNull ShapeConstraintLayout rootView,
            @NonNull TextView btnSkip,
            @NonNull ShapeTextView btnSolve,
            @NonNull AppCompatEditText etInstructions,
            @NonNull TextView tvSubtitle,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnSkip = btnSkip;
        this.btnSolve = btnSolve;
        this.etInstructions = etInstructions;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogOcrSupplementBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Without a parent, the root's layout_ attributes are inflated without parent
        // LayoutParams.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogOcrSupplementBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so bind always gets the layout root; with attachToParent true,
        // parent must be non-null or addView throws.
        View root = layoutInflater.inflate(R.layout.dialog_ocr_supplement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogOcrSupplementBinding bind(@NonNull View rootView) {
        int id;
        // id changes before every lookup, so whichever lookup returns null breaks here with id
        // naming that view.
        missingId: {
            id = R.id.btn_skip;
            TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
            if (btnSkip == null) {
                break missingId;
            }

            id = R.id.btn_solve;
            ShapeTextView btnSolve = ViewBindings.findChildViewById(rootView, id);
            if (btnSolve == null) {
                break missingId;
            }

            id = R.id.et_instructions;
            AppCompatEditText etInstructions = ViewBindings.findChildViewById(rootView, id);
            if (etInstructions == null) {
                break missingId;
            }

            id = R.id.tv_subtitle;
            TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast unchecked; a root that is not a ShapeConstraintLayout throws
            // ClassCastException.
            return new DialogOcrSupplementBinding(
                    (ShapeConstraintLayout) rootView, btnSkip, btnSolve, etInstructions, tvSubtitle,
                    tvTitle);
        }
        // Example: if btn_skip, btn_solve and et_instructions are found but tv_subtitle is not,
        // the message carries the resource name of R.id.tv_subtitle, and tv_title is never
        // searched.
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
