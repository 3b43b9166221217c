/*
 * Constructs the details binding from an inflated root. mapBindings walks the tree once and places
 * each id-bearing view into the slot given by the table below. The private constructor casts 26 of
 * those slots into the superclass fields and keeps slot 0 as the root. It then tags the root and
 * requests one rebind. No values are ever bound, so executeBindings only clears the dirty flag,
 * and setVariable and onFieldChange ignore their arguments.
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
public class FragmentFileDetailsBindingImpl extends FragmentFileDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // View ids to slots in the bindings array, in document order. Slot 0 is the root
        // LinearLayout.
        sViewsWithIds = new SparseIntArray();
        // Each slot number must be distinct and below the array size given to mapBindings; slot
        // 26, the last entry, is the highest here.
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.ivEdit, 2);
        sViewsWithIds.put(R.id.ivDownload, 3);
        sViewsWithIds.put(R.id.ivDelete, 4);
        sViewsWithIds.put(R.id.scrollView, 5);
        sViewsWithIds.put(R.id.imageLayout, 6);
        sViewsWithIds.put(R.id.ivDocumentView, 7);
        sViewsWithIds.put(R.id.ivDocumentViewdumy, 8);
        sViewsWithIds.put(R.id.imgVideoViewNew, 9);
        sViewsWithIds.put(R.id.exoPlayer, 10);
        sViewsWithIds.put(R.id.webView, 11);
        sViewsWithIds.put(R.id.pdfView, 12);
        sViewsWithIds.put(R.id.dottedPregrssbarLayout, 13);
        sViewsWithIds.put(R.id.llFileName, 14);
        sViewsWithIds.put(R.id.fileImage, 15);
        sViewsWithIds.put(R.id.tvFileName, 16);
        sViewsWithIds.put(R.id.fileType, 17);
        sViewsWithIds.put(R.id.tvFileSize, 18);
        sViewsWithIds.put(R.id.tvUploadDate, 19);
        sViewsWithIds.put(R.id.fileResolutionId, 20);
        sViewsWithIds.put(R.id.tvFileResolution, 21);
        sViewsWithIds.put(R.id.lvAssignUser, 22);
        sViewsWithIds.put(R.id.llOverview, 23);
        sViewsWithIds.put(R.id.llActivityLogs, 24);
        sViewsWithIds.put(R.id.llComments, 25);
        sViewsWithIds.put(R.id.llEmbed, 26);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * The size must be one more than the highest slot: 26 + 1 = 27. Adding an id with slot 27
     * without raising this number would index past the end of the array.
     */
    public FragmentFileDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 slots: the root plus the 26 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    /**
     * Worked example: dottedPregrssbarLayout is in slot 13 yet is the second argument, and ivEdit
     * in slot 2 is the thirteenth. The compiler treats the ImageView casts as interchangeable, so
     * swapping ivDelete (slot 4) and ivDownload (slot 3) would compile but bind the wrong icons.
     */
    private FragmentFileDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the field-name order of the superclass constructor, not the slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[13]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[10]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.ScrollView) bindings[5]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.webkit.WebView) bindings[11]
            );
        // Slot 0 is the root, so this cast fails with ClassCastException if the layout's root
        // stops being a LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The plain tag was only needed while mapBindings located views. The binding itself is
        // kept on the root under a keyed tag by setRootTag.
        setRootTag(root);
        // The field initializer has already run, so this call turns the all-ones flag into 1 and
        // then asks for a rebind.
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
        // The lock matches the writers in invalidateAll and executeBindings, so the long is never
        // read mid-update.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id without keeping the value, because the layout declares nothing
        // to store.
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
            // Clearing the flag is the whole rebind; afterwards hasPendingBindings is false until
            // invalidateAll sets the bit again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
