/*
 * Connects the four view fields of SharePetsDialogFragment to its inflated dialog layout, and
 * clears them again. bind finds each required id in source, fails with an error naming the quoted
 * field if it is missing, and casts the view to the field's type. unbind nulls the same four
 * fields.
 */
package com.zennotor.petvet.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class SharePetsDialogFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.SharePetsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sharingEmail, "field 'email'");
    target.email = finder.castView(view, R.id.sharingEmail, "field 'email'");
    view = finder.findRequiredView(source, R.id.accessType, "field 'accessType'");
    target.accessType = finder.castView(view, R.id.accessType, "field 'accessType'");
    view = finder.findRequiredView(source, R.id.sharePets, "field 'sharePets'");
    target.sharePets = finder.castView(view, R.id.sharePets, "field 'sharePets'");
    view = finder.findRequiredView(source, R.id.dismiss, "field 'dismiss'");
    target.dismiss = finder.castView(view, R.id.dismiss, "field 'dismiss'");
  }

  @Override
  public void unbind(T target) {
    // Must clear the same fields that bind sets.
    target.email = null;
    target.accessType = null;
    target.sharePets = null;
    target.dismiss = null;
  }
}
