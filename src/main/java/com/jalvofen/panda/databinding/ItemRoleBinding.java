/*
 * Binds the item_role layout, whose root is a ShapeConstraintLayout holding a RoundedImageView
 * icon and a name label. Only the icon and the label are looked up. The root serves as both
 * rootView and layoutItemRole, so those two fields always point at the same object, and either can
 * be used to style or handle the whole item.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalvofen.panda.R;

public final class ItemRoleBinding implements ViewBinding {
    @NonNull
    public final ShapeConstraintLayout rootView;

    @NonNull
    public final RoundedImageView ivRoleIcon;

    @NonNull
    public final ShapeConstraintLayout layoutItemRole;

    @NonNull
    public final TextView tvRoleName;

    public ItemRoleBinding(@NonNull ShapeConstraintLayout rootView, @NonNull RoundedImageView ivRoleIcon,
            @NonNull ShapeConstraintLayout layoutItemRole, @NonNull TextView tvRoleName) {
        this.rootView = rootView;
        this.ivRoleIcon = ivRoleIcon;
        this.layoutItemRole = layoutItemRole;
        this.tvRoleName = tvRoleName;
    }

    @Override
    @NonNull
    public ShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRoleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRoleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here. Attaching happens through addView, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_role, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRoleBinding bind(@NonNull View rootView) {
        // Leaving the block means a required child is missing; id then holds its resource id.
        int id;
        missingId: {
            id = R.id.ivRoleIcon;
            RoundedImageView ivRoleIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivRoleIcon == null) {
                break missingId;
            }

            // This field is the root itself, cast rather than searched for, because
            // findChildViewById looks only among the descendants of the view it is given. A root
            // of another type throws ClassCastException here, before tvRoleName is checked.
            ShapeConstraintLayout layoutItemRole = (ShapeConstraintLayout) rootView;

            id = R.id.tvRoleName;
            TextView tvRoleName = ViewBindings.findChildViewById(rootView, id);
            if (tvRoleName == null) {
                break missingId;
            }

            return new ItemRoleBinding((ShapeConstraintLayout) rootView, ivRoleIcon, layoutItemRole, tvRoleName);
        }
        // If ivRoleIcon was found but tvRoleName was not, id holds tvRoleName here, so the message
        // names the second lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
