/*
 * Holds typed references to the views of the fragment_vip_shop layout, so callers can reach them
 * without looking each one up again. The inflate overloads inflate the layout and hand its root to
 * bind. bind finds each required child by ID in a fixed order, wraps the three plan views in
 * ItemVipShopPlanBinding, and passes everything to the constructor. If any required child is
 * absent, bind throws a NullPointerException naming the first missing ID. Every field is final, so
 * one binding always describes one inflated view tree.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.hjq.shape.view.ShapeTextView;
import com.jalvofen.panda.R;

public final class FragmentVipShopBinding implements ViewBinding {

    /**
     * Top of the bound tree. bind casts whatever view it was given to LinearLayout, so a root of
     * another type fails with a ClassCastException rather than with the missing-view exception.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout benefitsSection;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final AppCompatImageView btnClose;

    @NonNull
    public final ShapeTextView btnContinue;

    @NonNull
    public final AppCompatTextView btnPrivacy;

    @NonNull
    public final AppCompatTextView btnTerms;

    @NonNull
    public final ShapeTextView dragHandle;

    @NonNull
    public final FrameLayout header;

    @NonNull
    public final LinearLayout layoutBenefits;

    @NonNull
    public final LinearLayout layoutFeatures;

    /**
     * The three plan fields are nested bindings rather than raw views. Each is built by
     * ItemVipShopPlanBinding.bind over the child found under its own ID, and the plan cards' inner
     * views are reached through these objects.
     */
    @NonNull
    public final ItemVipShopPlanBinding planMonth;

    @NonNull
    public final ItemVipShopPlanBinding planWeek;

    @NonNull
    public final ItemVipShopPlanBinding planYear;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ViewPager2 testimonialPager;

    @NonNull
    public final AppCompatTextView tvBadge;

    @NonNull
    public final AppCompatTextView tvRenewal;

    /**
     * Stores the given references as they are and does no lookups or null checks of its own; bind
     * is the path that confirms every view exists before calling it.
     */
    public FragmentVipShopBinding(
            @NonNull LinearLayout root,
            @NonNull LinearLayout benefitsSection,
            @NonNull LinearLayout bottomBar,
            @NonNull AppCompatImageView btnClose,
            @NonNull ShapeTextView btnContinue,
            @NonNull AppCompatTextView btnPrivacy,
            @NonNull AppCompatTextView btnTerms,
            @NonNull ShapeTextView dragHandle,
            @NonNull FrameLayout header,
            @NonNull LinearLayout layoutBenefits,
            @NonNull LinearLayout layoutFeatures,
            @NonNull ItemVipShopPlanBinding planMonth,
            @NonNull ItemVipShopPlanBinding planWeek,
            @NonNull ItemVipShopPlanBinding planYear,
            @NonNull NestedScrollView scrollView,
            @NonNull ViewPager2 testimonialPager,
            @NonNull AppCompatTextView tvBadge,
            @NonNull AppCompatTextView tvRenewal
    ) {
        this.root = root;
        this.benefitsSection = benefitsSection;
        this.bottomBar = bottomBar;
        this.btnClose = btnClose;
        this.btnContinue = btnContinue;
        this.btnPrivacy = btnPrivacy;
        this.btnTerms = btnTerms;
        this.dragHandle = dragHandle;
        this.header = header;
        this.layoutBenefits = layoutBenefits;
        this.layoutFeatures = layoutFeatures;
        this.planMonth = planMonth;
        this.planWeek = planWeek;
        this.planYear = planYear;
        this.scrollView = scrollView;
        this.testimonialPager = testimonialPager;
        this.tvBadge = tvBadge;
        this.tvRenewal = tvRenewal;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentVipShopBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root has no container to resolve its layout parameters
        // against and is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVipShopBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent, while the parent can still supply layout parameters. Attaching is done by
        // hand below, so bind always receives the layout root.
        View root = inflater.inflate(R.layout.fragment_vip_shop, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, which requires a non-null parent; with a null
            // parent this call throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks children up in a fixed order: sections, buttons, header, layouts, the three plans, the
     * scroll view, the pager and the two texts. Example: if both btnClose and tvBadge are absent,
     * bind stops at btnClose, which is checked first, and the exception names btnClose.
     */
    @NonNull
    public static FragmentVipShopBinding bind(@NonNull View root) {
        // Holds the ID of the current lookup, so after a break it still names the view that was
        // not found.
        int id;
        // Every break in this labeled block skips the return and falls through to the throw below;
        // the block itself can only end by returning.
        missingId: {
            id = R.id.benefitsSection;
            // ViewBindings.findChildViewById searches beneath root and returns null when no child
            // has the ID, so each result is checked before it is used.
            LinearLayout benefitsSection = ViewBindings.findChildViewById(root, id);
            if (benefitsSection == null) {
                break missingId;
            }
            id = R.id.bottomBar;
            LinearLayout bottomBar = ViewBindings.findChildViewById(root, id);
            if (bottomBar == null) {
                break missingId;
            }
            id = R.id.btnClose;
            AppCompatImageView btnClose = ViewBindings.findChildViewById(root, id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.btnContinue;
            ShapeTextView btnContinue = ViewBindings.findChildViewById(root, id);
            if (btnContinue == null) {
                break missingId;
            }
            id = R.id.btnPrivacy;
            AppCompatTextView btnPrivacy = ViewBindings.findChildViewById(root, id);
            if (btnPrivacy == null) {
                break missingId;
            }
            id = R.id.btnTerms;
            AppCompatTextView btnTerms = ViewBindings.findChildViewById(root, id);
            if (btnTerms == null) {
                break missingId;
            }
            id = R.id.dragHandle;
            ShapeTextView dragHandle = ViewBindings.findChildViewById(root, id);
            if (dragHandle == null) {
                break missingId;
            }
            id = R.id.header;
            FrameLayout header = ViewBindings.findChildViewById(root, id);
            if (header == null) {
                break missingId;
            }
            id = R.id.layoutBenefits;
            LinearLayout layoutBenefits = ViewBindings.findChildViewById(root, id);
            if (layoutBenefits == null) {
                break missingId;
            }
            id = R.id.layoutFeatures;
            LinearLayout layoutFeatures = ViewBindings.findChildViewById(root, id);
            if (layoutFeatures == null) {
                break missingId;
            }
            id = R.id.planMonth;
            // Plan views are fetched as plain View and wrapped only after the null check, so the
            // nested bind never receives null.
            View planMonthView = ViewBindings.findChildViewById(root, id);
            if (planMonthView == null) {
                break missingId;
            }
            ItemVipShopPlanBinding planMonth = ItemVipShopPlanBinding.bind(planMonthView);
            id = R.id.planWeek;
            View planWeekView = ViewBindings.findChildViewById(root, id);
            if (planWeekView == null) {
                break missingId;
            }
            ItemVipShopPlanBinding planWeek = ItemVipShopPlanBinding.bind(planWeekView);
            id = R.id.planYear;
            View planYearView = ViewBindings.findChildViewById(root, id);
            if (planYearView == null) {
                break missingId;
            }
            ItemVipShopPlanBinding planYear = ItemVipShopPlanBinding.bind(planYearView);
            id = R.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(root, id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.testimonialPager;
            ViewPager2 testimonialPager = ViewBindings.findChildViewById(root, id);
            if (testimonialPager == null) {
                break missingId;
            }
            id = R.id.tvBadge;
            AppCompatTextView tvBadge = ViewBindings.findChildViewById(root, id);
            if (tvBadge == null) {
                break missingId;
            }
            id = R.id.tvRenewal;
            AppCompatTextView tvRenewal = ViewBindings.findChildViewById(root, id);
            if (tvRenewal == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups succeed; root is cast only at this point,
            // after the child checks.
            return new FragmentVipShopBinding((LinearLayout) root,
                    benefitsSection,
                    bottomBar,
                    btnClose,
                    btnContinue,
                    btnPrivacy,
                    btnTerms,
                    dragHandle,
                    header,
                    layoutBenefits,
                    layoutFeatures,
                    planMonth,
                    planWeek,
                    planYear,
                    scrollView,
                    testimonialPager,
                    tvBadge,
                    tvRenewal);
        }
        // getResourceName turns the numeric ID into package:type/entry form, such as
        // <package>:id/tvRenewal, so the message names the view that was missing.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
