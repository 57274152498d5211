/*
 * Gives typed, non-null access to the views of the item_vip_shop_model layout, whose root is a
 * ShapeLinearLayout holding an icon image and a name text. Both inflate overloads create the view
 * tree and then hand it to bind, and bind can also be called directly on a tree inflated
 * elsewhere. Either path yields a holder whose fields are fixed at construction, or a
 * NullPointerException when a required child is missing.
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

import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

public final class ItemVipShopModelBinding implements ViewBinding {

    @NonNull
    public final ShapeLinearLayout root;

    @NonNull
    public final AppCompatImageView ivIcon;

    @NonNull
    public final AppCompatTextView tvName;

    public ItemVipShopModelBinding(@NonNull ShapeLinearLayout root,
                                   @NonNull AppCompatImageView ivIcon,
                                   @NonNull AppCompatTextView tvName) {
        this.root = root;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
    }

    @NonNull
    @Override
    public ShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * Shortcut that inflates with no parent and no attachment, so the root's layout_ attributes
     * are not applied.
     */
    @NonNull
    public static ItemVipShopModelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVipShopModelBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Passing parent lets the root get LayoutParams from it even though the inflater never
        // attaches it. Attachment happens below instead, so a true attachToParent requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_vip_shop_model, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemVipShopModelBinding.bind(root);
    }

    @NonNull
    public static ItemVipShopModelBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // Lookups run in field order and id is updated before each one, so after a break id still
        // holds the ID of the first child that was not found.
        id = R.id.ivIcon;
        AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
        if (ivIcon == null) {
        break missingId;
        }
        id = R.id.tvName;
        AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
        if (tvName == null) {
        break missingId;
        }
        // The cast assumes the layout root is a ShapeLinearLayout; any other root type raises
        // ClassCastException here.
        return new ItemVipShopModelBinding((ShapeLinearLayout) rootView, ivIcon, tvName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name, such as com.jalvofen.panda:id/tvName.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
