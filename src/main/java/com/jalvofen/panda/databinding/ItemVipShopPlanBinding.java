/*
 * Wraps the item_vip_shop_plan layout, a ShapeLinearLayout row with a pricePill container, tvCount
 * and tvUnit texts, and two auto-fitting text views, tvPrice and tvTotal. Inflation goes through
 * the three-argument inflate, which delegates to bind. bind looks up the five children in a fixed
 * order and either builds the holder or throws, naming the first missing ID. The holder keeps no
 * state beyond these final view references.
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

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.jalvofen.panda.R;

import me.grantland.widget.AutofitTextView;

public final class ItemVipShopPlanBinding implements ViewBinding {

    @NonNull
    public final ShapeLinearLayout root;

    @NonNull
    public final ShapeFrameLayout pricePill;

    @NonNull
    public final AppCompatTextView tvCount;

    @NonNull
    public final AutofitTextView tvPrice;

    @NonNull
    public final AutofitTextView tvTotal;

    @NonNull
    public final AppCompatTextView tvUnit;

    public ItemVipShopPlanBinding(@NonNull ShapeLinearLayout root,
                                  @NonNull ShapeFrameLayout pricePill,
                                  @NonNull AppCompatTextView tvCount,
                                  @NonNull AutofitTextView tvPrice,
                                  @NonNull AutofitTextView tvTotal,
                                  @NonNull AppCompatTextView tvUnit) {
        this.root = root;
        this.pricePill = pricePill;
        this.tvCount = tvCount;
        this.tvPrice = tvPrice;
        this.tvTotal = tvTotal;
        this.tvUnit = tvUnit;
    }

    @NonNull
    @Override
    public ShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates without a parent, so the root's layout_ attributes are ignored.
     */
    @NonNull
    public static ItemVipShopPlanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVipShopPlanBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Attachment is never left to the inflater. The root is added by hand only when
        // attachToParent is true, so parent must be non-null in that case.
        View root = inflater.inflate(R.layout.item_vip_shop_plan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemVipShopPlanBinding.bind(root);
    }

    @NonNull
    public static ItemVipShopPlanBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // Each step stores the ID before the lookup, so an early break leaves id on the view that
        // failed. For example, a layout without tvTotal passes pricePill, tvCount and tvPrice and
        // then exits with id equal to R.id.tvTotal.
        id = R.id.pricePill;
        ShapeFrameLayout pricePill = ViewBindings.findChildViewById(rootView, id);
        if (pricePill == null) {
        break missingId;
        }
        id = R.id.tvCount;
        AppCompatTextView tvCount = ViewBindings.findChildViewById(rootView, id);
        if (tvCount == null) {
        break missingId;
        }
        id = R.id.tvPrice;
        AutofitTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
        if (tvPrice == null) {
        break missingId;
        }
        id = R.id.tvTotal;
        AutofitTextView tvTotal = ViewBindings.findChildViewById(rootView, id);
        if (tvTotal == null) {
        break missingId;
        }
        id = R.id.tvUnit;
        AppCompatTextView tvUnit = ViewBindings.findChildViewById(rootView, id);
        if (tvUnit == null) {
        break missingId;
        }
        // The root is cast to ShapeLinearLayout; if the layout root were another type, this throws
        // ClassCastException instead of the NullPointerException below.
        return new ItemVipShopPlanBinding((ShapeLinearLayout) rootView, pricePill, tvCount, tvPrice, tvTotal, tvUnit);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
