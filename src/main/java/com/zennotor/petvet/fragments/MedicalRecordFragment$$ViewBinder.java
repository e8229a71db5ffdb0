/*
 * Attaches the medical record list view and its empty-state layout to a MedicalRecordFragment's
 * fields, looking each up by id and failing with the quoted field name when either is missing.
 * unbind clears both fields.
 */
package com.zennotor.petvet.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class MedicalRecordFragment$$ViewBinder<T extends MedicalRecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.medicalRecordRv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.medicalRecordRv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.emptyMedListView, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.emptyMedListView, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.emptyView = null;
  }
}
