/*
 * Wraps the detail screen's view tree and exposes 24 slots of views as typed fields on the
 * superclass. A static table maps resource IDs to slots, and one included layout gets its own
 * binding in slot 2. The constructor fills the fields, adopts that included binding and starts a
 * first binding pass. It holds no variables, so its only work at bind time is to track the
 * included binding through dirty flags and run that binding's pending work in executeBindings.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivitySolveyStreamDetailV9BindingImpl extends ActivitySolveyStreamDetailV9Binding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The count of 24 matches the array length given to mapBindings. setIncludes says the root
        // view in slot 0 includes view_solve_model_selector_entry and that its binding goes into
        // slot 2, which is why slot 2 is cast to ViewSolveModelSelectorEntryBinding below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(24);
        sIncludes.setIncludes(0,
            new String[] {"view_solve_model_selector_entry"},
            new int[] {2},
            new int[] {R.layout.view_solve_model_selector_entry});
        // Maps each view ID to its slot. Slots 0 and 2 are left out because the root and the
        // include are placed by other means, so the whole array covers slots 0 to 23.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 1 holds a plain view that the constructor wraps with
        // ViewLanguageSwitchButtonBinding.bind, or leaves null when nothing was found there.
        sViewsWithIds.put(R.id.layoutLanguageSwitch, 1);
        sViewsWithIds.put(R.id.btnBack, 3);
        sViewsWithIds.put(R.id.solveRootView, 4);
        sViewsWithIds.put(R.id.appBarLayout, 5);
        sViewsWithIds.put(R.id.layoutTop, 6);
        sViewsWithIds.put(R.id.multiModelContainer, 7);
        sViewsWithIds.put(R.id.thinkingView, 8);
        sViewsWithIds.put(R.id.layoutImage, 9);
        sViewsWithIds.put(R.id.view_image, 10);
        sViewsWithIds.put(R.id.vpMultiPhoto, 11);
        sViewsWithIds.put(R.id.tvPhotoIndicator, 12);
        sViewsWithIds.put(R.id.annotationEntryView, 13);
        sViewsWithIds.put(R.id.layoutAnswersPager, 14);
        sViewsWithIds.put(R.id.answersPager, 15);
        sViewsWithIds.put(R.id.layoutSendAsk, 16);
        sViewsWithIds.put(R.id.answerFeedbackButtons, 17);
        sViewsWithIds.put(R.id.fennevanInputView, 18);
        sViewsWithIds.put(R.id.layoutAnswerOcclusion, 19);
        sViewsWithIds.put(R.id.blurOcclusion, 20);
        sViewsWithIds.put(R.id.ivVipTop, 21);
        sViewsWithIds.put(R.id.tvVip, 22);
        sViewsWithIds.put(R.id.btnStartVip, 23);
    }

    public ActivitySolveyStreamDetailV9BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns an array in which each found view, and the
        // included binding, sit at the slots set above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    public ActivitySolveyStreamDetailV9BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves observed field 0, which onFieldChange treats as the
        // included binding. Each cast must match the view at its slot, or construction throws
        // ClassCastException.
        super(bindingComponent, root, 1
            , (com.jalvofen.panda.ui.detail.v9.AnnotationEntryView) bindings[13]
            , (com.jalvofen.panda.ui.view.AnswerFeedbackButtonsView) bindings[17]
            , (androidx.viewpager2.widget.ViewPager2) bindings[15]
            , (com.google.android.material.appbar.AppBarLayout) bindings[5]
            , (eightbitlab.com.blurview.BlurView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (com.hjq.shape.view.ShapeTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (com.hjq.shape.layout.ShapeFrameLayout) bindings[14]
            , (com.hjq.shape.layout.ShapeFrameLayout) bindings[9]
            , (bindings[1] != null) ? com.jalvofen.panda.databinding.ViewLanguageSwitchButtonBinding.bind((View) bindings[1]) : null
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[6]
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[7]
            , (com.jalvofen.panda.databinding.ViewSolveModelSelectorEntryBinding) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[4]
            , (com.jalvofen.panda.ui.view.FennevanInputView) bindings[18]
            , (com.jalvofen.panda.ui.detail.v9.ThinkingView) bindings[8]
            , (com.hjq.shape.view.ShapeTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (com.jalvofen.panda.ui.view.RoundCornerImageView) bindings[10]
            , (androidx.viewpager2.widget.ViewPager2) bindings[11]
            );
        // Clears the view tag of the slot 0 layout now that the slots are mapped.
        this.layoutSolveRoot.setTag(null);
        // Makes this binding the container of the included one, so the included binding's rebind
        // requests go through this binding.
        setContainedBinding(this.navModelSelectorEntry);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets flag 1 alone and drops flag 0. The included binding is invalidated
                // separately because its state lives there, not in these flags.
                mDirtyFlags = 0x2L;
        }
        navModelSelectorEntry.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here too.
        if (navModelSelectorEntry.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is ignored and true is returned, whatever the variable.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner on so the included binding observes the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        navModelSelectorEntry.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included binding; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeNavModelSelectorEntry((com.jalvofen.panda.databinding.ViewSolveModelSelectorEntryBinding) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change sets flag 0 under the lock and returns true, which asks for a rebind.
     * A change to one specific field returns false and leaves the flags alone.
     */
    public final boolean onChangeNavModelSelectorEntry(com.jalvofen.panda.databinding.ViewSolveModelSelectorEntryBinding NavModelSelectorEntry, int fieldId) {
        // field id 0 means "all fields"
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before the work runs, so a change reported
            // during the pass sets a fresh flag for the next pass.
            mDirtyFlags = 0;
        }
        // No view is written here; the only step is to run the included binding's pending
        // bindings.
        executeBindingsOn(navModelSelectorEntry);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): navModelSelectorEntry
        flag 1 (0x2L): null
    flag mapping end*/
}
