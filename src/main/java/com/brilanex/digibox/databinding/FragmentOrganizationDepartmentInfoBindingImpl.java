/*
 * Builds the department info binding by walking the inflated hierarchy once, placing each view
 * that has an id into a numbered slot, and handing fourteen of those slots to the parent
 * constructor in its parameter order. No expressions are bound, so the dirty flag only signals
 * that a pass is pending and is cleared when that pass runs, without touching any view.
 */
package com.brilanex.digibox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

public class FragmentOrganizationDepartmentInfoBindingImpl extends FragmentOrganizationDepartmentInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each view id gets a slot in the array filled by mapBindings; slot 0 holds the root, so
        // ids fill slots 1 to 14 and the array length must be 15.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.department_name, 2);
        sViewsWithIds.put(R.id.toggle, 3);
        sViewsWithIds.put(R.id.assets, 4);
        sViewsWithIds.put(R.id.role, 5);
        sViewsWithIds.put(R.id.time_filter, 6);
        sViewsWithIds.put(R.id.time_filter_text, 7);
        sViewsWithIds.put(R.id.range_text, 8);
        sViewsWithIds.put(R.id.vertical_text_layout, 9);
        sViewsWithIds.put(R.id.barChart_layout, 10);
        sViewsWithIds.put(R.id.barchart, 11);
        sViewsWithIds.put(R.id.pieChart, 12);
        sViewsWithIds.put(R.id.designation_text, 13);
        sViewsWithIds.put(R.id.recycleview, 14);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentOrganizationDepartmentInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot array has to exist before the private constructor runs, hence the this(...)
        // delegation.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentOrganizationDepartmentInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is the order ids were listed above, not the parameter order: slot 4, from
        // R.id.assets, becomes assets, and slot 11, from R.id.barchart, is cast to BarChart for
        // barchart. A view of any other type under that id would throw ClassCastException here.
        // The 0 means no observable fields.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (com.github.mikephil.charting.charts.BarChart) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (com.github.mikephil.charting.charts.PieChart) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag links this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit used; any nonzero value marks a pending pass.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the lock that guards every write to the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and keeps nothing, since there are no variable fields.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a change never triggers a rebind.
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag is the whole pass; there is nothing to evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
