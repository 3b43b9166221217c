package com.brilanex.digibox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the fragment_file_share layout. The share screen, which has no views with ids.
 */
public abstract class FragmentFileShareBinding extends ViewDataBinding {
  protected FragmentFileShareBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
