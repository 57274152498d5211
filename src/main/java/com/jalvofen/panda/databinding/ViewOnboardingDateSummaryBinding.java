/*
 * Holds the views of the view_onboarding_date_summary layout, a ShapeLinearLayout root with a
 * daysLeft text and a selectedDate text. inflate creates the tree and calls bind. bind finds both
 * children under the root and either returns the holder or throws, naming the missing ID. The
 * holder has no behaviour beyond exposing these final references.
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

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ViewOnboardingDateSummaryBinding implements ViewBinding {

    @NonNull
    public final ShapeLinearLayout root;

    @NonNull
    public final AppCompatTextView daysLeft;

    @NonNull
    public final AppCompatTextView selectedDate;

    public ViewOnboardingDateSummaryBinding(@NonNull ShapeLinearLayout root,
                                            @NonNull AppCompatTextView daysLeft,
                                            @NonNull AppCompatTextView selectedDate) {
        this.root = root;
        this.daysLeft = daysLeft;
        this.selectedDate = selectedDate;
    }

    @NonNull
    @Override
    public ShapeLinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewOnboardingDateSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewOnboardingDateSummaryBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // Inflating against parent without attaching lets the root take parent's LayoutParams. A
        // true attachToParent then adds it by hand and needs parent to be non-null.
        View root = inflater.inflate(R.layout.view_onboarding_date_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ViewOnboardingDateSummaryBinding.bind(root);
    }

    @NonNull
    public static ViewOnboardingDateSummaryBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // daysLeft is looked up before selectedDate; id is set first, so a break leaves it on the
        // failing ID.
        id = R.id.daysLeft;
        AppCompatTextView daysLeft = ViewBindings.findChildViewById(rootView, id);
        if (daysLeft == null) {
        break missingId;
        }
        id = R.id.selectedDate;
        AppCompatTextView selectedDate = ViewBindings.findChildViewById(rootView, id);
        if (selectedDate == null) {
        break missingId;
        }
        // A root of any type other than ShapeLinearLayout makes this cast throw
        // ClassCastException.
        return new ViewOnboardingDateSummaryBinding((ShapeLinearLayout) rootView, daysLeft, selectedDate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
