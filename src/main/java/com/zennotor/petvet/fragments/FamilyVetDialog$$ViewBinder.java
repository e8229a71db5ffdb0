/*
 * Binds the dialog's layout views to its fields. Each view is looked up as a required view by
 * resource id and cast to the field's type. unbind clears both fields so the dialog no longer
 * holds the views.
 */
package com.zennotor.petvet.fragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class FamilyVetDialog$$ViewBinder<T extends FamilyVetDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.familyVetRecycler, "field 'familyRecyclerView'");
    target.familyRecyclerView = finder.castView(view, R.id.familyVetRecycler, "field 'familyRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.familyRecyclerView = null;
  }
}
