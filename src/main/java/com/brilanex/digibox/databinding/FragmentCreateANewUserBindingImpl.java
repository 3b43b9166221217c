/*
 * Creates the concrete binding for the new-user layout. A single mapBindings pass collects the 19
 * id'd views plus the root, and the constructor forwards them to the parent by slot index. The
 * layout has no binding expressions, so invalidation only sets a dirty bit and requests a rebind,
 * and executeBindings just clears it again. The methods share mDirtyFlags, and every read or write
 * of it synchronises on this binding.
 */
package com.brilanex.digibox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

public class FragmentCreateANewUserBindingImpl extends FragmentCreateANewUserBinding  {

    /**
     * Null, so no included layouts take part in the lookup.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot. Slot 0 is left for the root LinearLayout, so numbering
        // starts at 1 and ends at 19.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.name, 2);
        sViewsWithIds.put(R.id.role_layout, 3);
        sViewsWithIds.put(R.id.role_text, 4);
        sViewsWithIds.put(R.id.department_layout, 5);
        sViewsWithIds.put(R.id.department_Text, 6);
        sViewsWithIds.put(R.id.designation, 7);
        sViewsWithIds.put(R.id.email, 8);
        sViewsWithIds.put(R.id.exist, 9);
        sViewsWithIds.put(R.id.mobile, 10);
        sViewsWithIds.put(R.id.password, 11);
        sViewsWithIds.put(R.id.storage_amount, 12);
        sViewsWithIds.put(R.id.size_layout, 13);
        sViewsWithIds.put(R.id.file_size, 14);
        sViewsWithIds.put(R.id.imview, 15);
        sViewsWithIds.put(R.id.date_layout, 16);
        sViewsWithIds.put(R.id.date_text, 17);
        sViewsWithIds.put(R.id.cancel, 18);
        sViewsWithIds.put(R.id.submit, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentCreateANewUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 20 covers 19 id'd views plus the root, so the highest slot in use is 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentCreateANewUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the parent's parameter order. For example, R.id.cancel is mapped to
        // 18, so bindings[18] is passed first as the cancel Button, and R.id.submit at 19 is
        // passed last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[18]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.EditText) bindings[12]
            , (android.widget.Button) bindings[19]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removes the marker tag data binding used on the root, so that tag becomes free.
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view, so later lookups on that view reuse it.
        setRootTag(root);
        // Runs after the field initialiser has set mDirtyFlags to all ones. It lowers the value to
        // 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invoked outside the synchronized block. It queues executeBindings for later rather than
        // running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true until executeBindings has zeroed every bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable id and keeps nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags is all the rebind does, because the layout binds no values.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
