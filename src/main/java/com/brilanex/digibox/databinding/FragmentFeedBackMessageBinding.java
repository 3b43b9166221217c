package com.brilanex.digibox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the fragment_feed_back_message layout. The feedback confirmation screen, which
 * has no views with ids.
 */
public abstract class FragmentFeedBackMessageBinding extends ViewDataBinding {
  protected FragmentFeedBackMessageBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
