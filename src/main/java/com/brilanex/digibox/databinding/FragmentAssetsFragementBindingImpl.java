/*
 * Builds the concrete binding for the assets layout. It walks the inflated tree once, collects the
 * 21 views that have ids plus the root into an array, and passes them to the parent constructor in
 * that constructor's parameter order. The layout declares no expressions, so the dirty-flag cycle
 * only schedules a rebind, and executeBindings just clears the flag. mDirtyFlags is the only state
 * these methods share, and every access to it synchronises on the binding itself.
 */
package com.brilanex.digibox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

public class FragmentAssetsFragementBindingImpl extends FragmentAssetsFragementBinding  {

    /**
     * Null, so mapBindings resolves every view from this layout alone and tracks no included
     * layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots start at 1 because slot 0 is
        // reserved for the root LinearLayout. Each slot must be unique and below 22.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.toggle, 2);
        sViewsWithIds.put(R.id.pie, 3);
        sViewsWithIds.put(R.id.Graph, 4);
        sViewsWithIds.put(R.id.time_filter, 5);
        sViewsWithIds.put(R.id.time_filter_text, 6);
        sViewsWithIds.put(R.id.range_text, 7);
        sViewsWithIds.put(R.id.vertical_text_layout, 8);
        sViewsWithIds.put(R.id.vertical_text_layout_assigned, 9);
        sViewsWithIds.put(R.id.barChart_layout, 10);
        sViewsWithIds.put(R.id.barchart, 11);
        sViewsWithIds.put(R.id.asset_Type, 12);
        sViewsWithIds.put(R.id.pieChart, 13);
        sViewsWithIds.put(R.id.asset_uploaded_text, 14);
        sViewsWithIds.put(R.id.upload_value_layout, 15);
        sViewsWithIds.put(R.id.upload_assign, 16);
        sViewsWithIds.put(R.id.uploaded_vlaue, 17);
        sViewsWithIds.put(R.id.rdGroup, 18);
        sViewsWithIds.put(R.id.uploaded, 19);
        sViewsWithIds.put(R.id.assigned, 20);
        sViewsWithIds.put(R.id.view_button, 21);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAssetsFragementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 22 covers the 21 mapped views plus the root in slot 0. A slot index of 22 or
        // more would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentAssetsFragementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the parent expects. For example, R.id.Graph is mapped to 4
        // above, so bindings[4] becomes the Graph RadioButton, which is passed first. The local
        // field count is 0 because nothing observable is bound.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RadioButton) bindings[20]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (com.github.mikephil.charting.charts.BarChart) bindings[11]
            , (android.widget.RadioButton) bindings[3]
            , (com.github.mikephil.charting.charts.PieChart) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RadioGroup) bindings[18]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RadioGroup) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.RadioButton) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Button) bindings[21]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the marker tag that data binding placed on the root, which leaves that tag free
        // for other use.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so a later lookup on that view returns this
        // instance.
        setRootTag(root);
        // Java runs field initialisers right after super() returns. mDirtyFlags therefore starts
        // at all ones, and this call lowers it to 0x1 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released. It schedules executeBindings instead of running it
        // here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still pending. After executeBindings zeroes the flags,
            // this returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored, and every variable id is reported as accepted.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroing the flags is the whole rebind, because there are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
