/*
 * Binds the item_vip_shop_testimonial layout, a FrameLayout root holding an author text, a
 * round-cornered avatar and a body text. inflate builds the tree and passes it to bind. bind
 * resolves the three children in order and returns a holder of final references, or throws with
 * the resource name of the first child it could not find.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;

public final class ItemVipShopTestimonialBinding implements ViewBinding {

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final AppCompatTextView author;

    @NonNull
    public final RoundCornerImageView avatar;

    @NonNull
    public final AppCompatTextView body;

    public ItemVipShopTestimonialBinding(@NonNull FrameLayout root,
                                         @NonNull AppCompatTextView author,
                                         @NonNull RoundCornerImageView avatar,
                                         @NonNull AppCompatTextView body) {
        this.root = root;
        this.author = author;
        this.avatar = avatar;
        this.body = body;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemVipShopTestimonialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVipShopTestimonialBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The root is inflated detached, so parent only supplies LayoutParams. A true
        // attachToParent adds the root afterwards and then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_vip_shop_testimonial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemVipShopTestimonialBinding.bind(root);
    }

    @NonNull
    public static ItemVipShopTestimonialBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
        // The order is author, avatar, body; id always holds the last ID tried, which is the one
        // the error message reports.
        id = R.id.author;
        AppCompatTextView author = ViewBindings.findChildViewById(rootView, id);
        if (author == null) {
        break missingId;
        }
        id = R.id.avatar;
        RoundCornerImageView avatar = ViewBindings.findChildViewById(rootView, id);
        if (avatar == null) {
        break missingId;
        }
        id = R.id.body;
        AppCompatTextView body = ViewBindings.findChildViewById(rootView, id);
        if (body == null) {
        break missingId;
        }
        // Children are found only below rootView, and rootView itself must be a FrameLayout for
        // this cast to succeed.
        return new ItemVipShopTestimonialBinding((FrameLayout) rootView, author, avatar, body);
        }
        // getResourceName turns the integer ID back into its package:type/entry form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
