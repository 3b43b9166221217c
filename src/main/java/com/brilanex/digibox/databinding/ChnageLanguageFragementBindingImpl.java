/*
 * Wires the language screen's layout to the typed fields of its abstract binding. A static table
 * gives each of ten view ids a slot, and the public constructor has mapBindings fill an
 * eleven-slot array from the inflated root. The private constructor then hands those slots to the
 * superclass, keeps the root and marks the binding dirty. With no variables, the dirty flag is the
 * only state: invalidateAll sets it, executeBindings clears it and hasPendingBindings reports it.
 */
package com.brilanex.digibox.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

/**
 * The layout declares no variables, so this binding only maps views and never pushes values
 * into them.
 */
public class ChnageLanguageFragementBindingImpl extends ChnageLanguageFragementBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // View ids to slots in the bindings array, in document order. Slot 0 is the root
        // LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.englishCardView, 2);
        // English sits in slot 3, between its card and its image, and the private constructor
        // passes bindings[3] as the first view argument, so this number and that index must change
        // together.
        sViewsWithIds.put(R.id.English, 3);
        sViewsWithIds.put(R.id.englishImage, 4);
        sViewsWithIds.put(R.id.englishText, 5);
        sViewsWithIds.put(R.id.hindiCardview, 6);
        sViewsWithIds.put(R.id.Hindi, 7);
        sViewsWithIds.put(R.id.hindiImage, 8);
        sViewsWithIds.put(R.id.hindiText, 9);
        // changeLanguageCard is the last id in the layout, so it takes slot 10, yet it is the
        // fourth view argument to the superclass.
        sViewsWithIds.put(R.id.changeLanguageCard, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ChnageLanguageFragementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root plus the 10 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ChnageLanguageFragementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the field-name order of the superclass constructor, not the slot order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the root carried for mapping; setRootTag then tags the root with this
        // binding instead.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single flag bit is enough because there are no variables to track, and any
                // nonzero value means a rebind is pending.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
