/*
 * Copies a MedicalRecordAdapter.ViewHolder's eight view fields out of a row view through the
 * ButterKnife Finder and nulls them in unbind. Every lookup is required, so bind fails when the
 * row layout lacks any of the ids.
 */
package com.zennotor.petvet.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class MedicalRecordAdapter$ViewHolder$$ViewBinder<T extends MedicalRecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dateOfVisitTV, "field 'date'");
    target.date = finder.castView(view, R.id.dateOfVisitTV, "field 'date'");
    view = finder.findRequiredView(source, R.id.vetNameTv, "field 'vetName'");
    target.vetName = finder.castView(view, R.id.vetNameTv, "field 'vetName'");
    view = finder.findRequiredView(source, R.id.purposeTv, "field 'purpose'");
    target.purpose = finder.castView(view, R.id.purposeTv, "field 'purpose'");
    view = finder.findRequiredView(source, R.id.diagnosisTv, "field 'diagnosis'");
    target.diagnosis = finder.castView(view, R.id.diagnosisTv, "field 'diagnosis'");
    view = finder.findRequiredView(source, R.id.additionalInfoTv, "field 'additionalInfo'");
    target.additionalInfo = finder.castView(view, R.id.additionalInfoTv, "field 'additionalInfo'");
    // prescription is the image that the adapter hides or loads for each record.
    view = finder.findRequiredView(source, R.id.prescription, "field 'prescription'");
    target.prescription = finder.castView(view, R.id.prescription, "field 'prescription'");
    // The holder's constructor gives cardView and overflow their click and context-menu listeners
    // right after binding, so both must resolve here.
    view = finder.findRequiredView(source, R.id.cardView, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.cardView, "field 'cardView'");
    view = finder.findRequiredView(source, R.id.overflow, "field 'overflow'");
    target.overflow = finder.castView(view, R.id.overflow, "field 'overflow'");
  }

  /**
   * Clears only the views; medicalRecords and loading are not touched.
   */
  @Override public void unbind(T target) {
    target.date = null;
    target.vetName = null;
    target.purpose = null;
    target.diagnosis = null;
    target.additionalInfo = null;
    target.prescription = null;
    target.cardView = null;
    target.overflow = null;
  }
}
