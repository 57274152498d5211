/*
 * Builds the concrete binding for the stream-detail layout. The constructor has the library map 23
 * views into an array using the ids listed below, casts each slot to its declared view type,
 * passes them to the parent constructor and then tags the root. With no variables or observed
 * fields, the rebind methods only set and clear a dirty flag.
 */
package com.jalvofen.panda.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvofen.panda.R;

public class ActivitySolveyStreamDetailBindingImpl extends ActivitySolveyStreamDetailBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 has no entry because the root is
     * located by its tag rather than by id.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The included language-switch layout is registered by id here rather than through
        // sIncludes. Its root view is therefore mapped like any other view and wrapped in its own
        // binding in the constructor.
        sViewsWithIds.put(R.id.layoutLanguageSwitch, 1);
        sViewsWithIds.put(R.id.viewTop, 2);
        sViewsWithIds.put(R.id.btn_back, 3);
        sViewsWithIds.put(R.id.solveScrollView, 4);
        sViewsWithIds.put(R.id.layoutTop, 5);
        sViewsWithIds.put(R.id.layoutTab, 6);
        sViewsWithIds.put(R.id.multiModelContainer, 7);
        sViewsWithIds.put(R.id.ivMoreAISparkle, 8);
        sViewsWithIds.put(R.id.tvCurrentModelName, 9);
        sViewsWithIds.put(R.id.multiModelTabLayout, 10);
        sViewsWithIds.put(R.id.answersIndicator, 11);
        sViewsWithIds.put(R.id.layoutImage, 12);
        sViewsWithIds.put(R.id.view_image, 13);
        sViewsWithIds.put(R.id.answersPager, 14);
        sViewsWithIds.put(R.id.layoutSendAsk, 15);
        sViewsWithIds.put(R.id.answerFeedbackButtons, 16);
        sViewsWithIds.put(R.id.fennevanInputView, 17);
        sViewsWithIds.put(R.id.layoutAnswerOcclusion, 18);
        sViewsWithIds.put(R.id.blurOcclusion, 19);
        sViewsWithIds.put(R.id.ivVipTop, 20);
        sViewsWithIds.put(R.id.tvVip, 21);
        sViewsWithIds.put(R.id.btnStartVip, 22);
    }

    public ActivitySolveyStreamDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 23 is one root slot plus the 22 id entries. A slot whose view is
        // absent from the tree stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    public ActivitySolveyStreamDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order, not in slot order. For example, slot 3
        // (R.id.btn_back) becomes btnBack, and slot 0, the root, becomes solveRootView; slot 1 is
        // wrapped with ViewLanguageSwitchButtonBinding.bind, and null passes through as null.
        super(bindingComponent, root, 0
            , (com.jalvofen.panda.ui.view.AnswerFeedbackButtonsView) bindings[16]
            , (com.google.android.material.tabs.TabLayout) bindings[11]
            , (androidx.viewpager2.widget.ViewPager2) bindings[14]
            , (eightbitlab.com.blurview.BlurView) bindings[19]
            , (android.widget.TextView) bindings[3]
            , (com.hjq.shape.view.ShapeTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (com.hjq.shape.layout.ShapeFrameLayout) bindings[12]
            , bindings[1] != null ? ViewLanguageSwitchButtonBinding.bind((android.view.View) bindings[1]) : null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[6]
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[5]
            , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[7]
            , (com.google.android.material.tabs.TabLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.core.widget.NestedScrollView) bindings[4]
            , (com.jalvofen.panda.ui.view.FennevanInputView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (com.jalvofen.panda.ui.view.RoundCornerImageView) bindings[13]
            , (android.view.View) bindings[2]
            );
        // solveRootView is the root view, so its marker tag is cleared here and setRootTag then
        // links this binding to the view.
        this.solveRootView.setTag(null);
        setRootTag(root);
        // Sets the single dirty bit and schedules a rebind, so hasPendingBindings stays true until
        // the first executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to the parent is 0, so no field listener is ever registered
        // that could call this.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
