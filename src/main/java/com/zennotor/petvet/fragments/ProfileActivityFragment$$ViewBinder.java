/*
 * Connects the six view fields of ProfileActivityFragment to the views in an inflated layout, and
 * later clears them. bind looks up each id in source through ButterKnife's Finder, which fails
 * with an error naming the quoted field when a required view is absent. castView then gives the
 * view the field's type. unbind nulls the same six fields, so the fragment keeps no views once its
 * layout is gone.
 */
package com.zennotor.petvet.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class ProfileActivityFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.ProfileActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id is required, so the layout must contain all six of these views or binding stops at
    // the first one missing.
    view = finder.findRequiredView(source, R.id.emailTV, "field 'email'");
    target.email = finder.castView(view, R.id.emailTV, "field 'email'");
    view = finder.findRequiredView(source, R.id.mobileNumberTV, "field 'mobile'");
    target.mobile = finder.castView(view, R.id.mobileNumberTV, "field 'mobile'");
    view = finder.findRequiredView(source, R.id.addressTV, "field 'address'");
    target.address = finder.castView(view, R.id.addressTV, "field 'address'");
    view = finder.findRequiredView(source, R.id.profileWidget, "field 'profilePicWidget'");
    target.profilePicWidget = finder.castView(view, R.id.profileWidget, "field 'profilePicWidget'");
    view = finder.findRequiredView(source, R.id.txtFirstName, "field 'name'");
    target.name = finder.castView(view, R.id.txtFirstName, "field 'name'");
    view = finder.findRequiredView(source, R.id.pet_pic, "field 'circleImageView'");
    target.circleImageView = finder.castView(view, R.id.pet_pic, "field 'circleImageView'");
  }

  @Override
  public void unbind(T target) {
    // These are the same fields, in the same order as in bind; a field added to bind needs a
    // matching line here.
    target.email = null;
    target.mobile = null;
    target.address = null;
    target.profilePicWidget = null;
    target.name = null;
    target.circleImageView = null;
  }
}
