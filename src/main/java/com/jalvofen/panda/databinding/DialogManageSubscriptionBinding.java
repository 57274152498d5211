/*
 * Holds typed references to the root and ten child views of the dialog_manage_subscription layout,
 * including label and value text pairs for a date and a status, a primary and a cancel button, and
 * a close icon. Both inflate overloads inflate the layout and route its root through bind, which
 * resolves every child by id before calling the constructor. Any missing child stops binding with
 * an exception, so an instance built by bind has all ten child fields set.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class DialogManageSubscriptionBinding implements ViewBinding {

    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView btnCancel;

    @NonNull
    public final ShapeTextView btnPrimary;

    @NonNull
    public final ConstraintLayout cardInfo;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final AppCompatTextView tvDateLabel;

    @NonNull
    public final AppCompatTextView tvDateValue;

    @NonNull
    public final AppCompatTextView tvStatusLabel;

    @NonNull
    public final AppCompatTextView tvStatusValue;

    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * Takes the views already resolved by bind, in the same order as the fields; it does no lookup
     * or null check of its own.
     */
    public DialogManageSubscriptionBinding(
            @NonNull ShapeConstraintLayout rootView,
            @NonNull AppCompatTextView btnCancel,
            @NonNull ShapeTextView btnPrimary,
            @NonNull ConstraintLayout cardInfo,
            @NonNull View divider,
            @NonNull AppCompatImageView ivClose,
            @NonNull AppCompatTextView tvDateLabel,
            @NonNull AppCompatTextView tvDateValue,
            @NonNull AppCompatTextView tvStatusLabel,
            @NonNull AppCompatTextView tvStatusValue,
            @NonNull AppCompatTextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnPrimary = btnPrimary;
        this.cardInfo = cardInfo;
        this.divider = divider;
        this.ivClose = ivClose;
        this.tvDateLabel = tvDateLabel;
        this.tvDateValue = tvDateValue;
        this.tvStatusLabel = tvStatusLabel;
        this.tvStatusValue = tvStatusValue;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogManageSubscriptionBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes a null parent and no attach, so the root's layout_ attributes are not resolved
        // against any parent.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogManageSubscriptionBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so the inflated layout root, not parent, is what gets
        // bound; attachToParent true with a null parent fails in addView.
        View root = layoutInflater.inflate(R.layout.dialog_manage_subscription, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogManageSubscriptionBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the throw below, skipping the
        // constructor; id is reassigned before every lookup so that it names the failing view.
        missingId: {
            // Lookups run in the order of the constructor parameters, and the first missing view
            // stops the chain, so later views are never searched.
            id = R.id.btnCancel;
            AppCompatTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            // findChildViewById returns null when no view under rootView carries the id, and that
            // null is what triggers the break.
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnPrimary;
            ShapeTextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
            if (btnPrimary == null) {
                break missingId;
            }

            id = R.id.cardInfo;
            ConstraintLayout cardInfo = ViewBindings.findChildViewById(rootView, id);
            if (cardInfo == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.ivClose;
            AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.tvDateLabel;
            AppCompatTextView tvDateLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvDateLabel == null) {
                break missingId;
            }

            id = R.id.tvDateValue;
            AppCompatTextView tvDateValue = ViewBindings.findChildViewById(rootView, id);
            if (tvDateValue == null) {
                break missingId;
            }

            id = R.id.tvStatusLabel;
            AppCompatTextView tvStatusLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusLabel == null) {
                break missingId;
            }

            id = R.id.tvStatusValue;
            AppCompatTextView tvStatusValue = ViewBindings.findChildViewById(rootView, id);
            if (tvStatusValue == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Unchecked cast: a root that is not a ShapeConstraintLayout throws ClassCastException
            // rather than the missing-view exception.
            return new DialogManageSubscriptionBinding(
                    (ShapeConstraintLayout) rootView, btnCancel, btnPrimary, cardInfo, divider,
                    ivClose, tvDateLabel, tvDateValue, tvStatusLabel, tvStatusValue, tvTitle);
        }
        // Example: a layout lacking only tvStatusValue passes the first eight lookups and leaves
        // id at R.id.tvStatusValue, so the message shows that id's full resource name, ending in
        // id/tvStatusValue.
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
