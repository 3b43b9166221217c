/*
 * Gives typed access to four views of the fragment_organisation layout: a back image, an
 * organisation text and two layout containers. Static inflate and bind factories route through
 * ViewDataBinding with this layout's resource id, and a concrete subclass locates the views and
 * passes them to the protected constructor, which stores each one once in a public final field.
 */
package com.brilanex.digibox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilanex.digibox.R;

public abstract class FragmentOrganisationBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView organisation;

  @NonNull
  public final LinearLayout resourceLayout;

  @NonNull
  public final LinearLayout teamLayout;

  /**
   * Views are assigned in parameter order, so a subclass must pass back, organisation,
   * resourceLayout and teamLayout in that sequence, all taken from _root.
   */
  protected FragmentOrganisationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, TextView organisation, LinearLayout resourceLayout,
      LinearLayout teamLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.organisation = organisation;
    this.resourceLayout = resourceLayout;
    this.teamLayout = teamLayout;
  }

  @NonNull
  public static FragmentOrganisationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds DataBindingUtil's default component and forwards to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOrganisationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated hierarchy is added to root; when false, root only
    // lends layout parameters.
    return ViewDataBinding.<FragmentOrganisationBinding>inflateInternal(inflater, R.layout.fragment_organisation, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOrganisationBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOrganisationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the result is a detached root that the caller must add to
    // a container.
    return ViewDataBinding.<FragmentOrganisationBinding>inflateInternal(inflater, R.layout.fragment_organisation, null, false, component);
  }

  public static FragmentOrganisationBinding bind(@NonNull View view) {
    // Wraps an already inflated view, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOrganisationBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, which holds only when view was inflated from
    // fragment_organisation.
    return (FragmentOrganisationBinding)bind(component, view, R.layout.fragment_organisation);
  }
}
