/*
 * Binds the item_history_selection_month layout, whose LinearLayout root holds one required child,
 * monthTitle. inflate delegates to bind, which returns the binding when monthTitle is found and
 * otherwise throws a NullPointerException naming that ID.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;

public final class ItemHistorySelectionMonthBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AppCompatTextView monthTitle;

    public ItemHistorySelectionMonthBinding(
            @NonNull LinearLayout root,
            @NonNull AppCompatTextView monthTitle
    ) {
        this.root = root;
        this.monthTitle = monthTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemHistorySelectionMonthBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHistorySelectionMonthBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates with attachToRoot false so the returned view is the row's root; addView then
        // attaches it only on request.
        View root = inflater.inflate(R.layout.item_history_selection_month, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHistorySelectionMonthBinding bind(@NonNull View root) {
        int id;
        // With a single lookup, id can only hold monthTitle's ID when a break reaches the throw.
        missingId: {
            id = R.id.monthTitle;
            AppCompatTextView monthTitle = ViewBindings.findChildViewById(root, id);
            if (monthTitle == null) {
                break missingId;
            }

            // The root is not checked until this cast, so a root of another type surfaces as a
            // ClassCastException, not as the missing-view error.
            return new ItemHistorySelectionMonthBinding((LinearLayout) root, monthTitle);
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
