/*
 * Finds six views of one vaccination row and stores them in the row holder's fields. It also sends
 * clicks on the certificate image to the holder's viewCertificate method. The binder pairs bind
 * with unbind, which nulls those fields again, so the holder keeps no views after unbinding.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;

public class VaccinationFragment$ViewHolder$$ViewBinder<T extends VaccinationFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vacccinesList, "field 'vacLists'");
    target.vacLists = finder.castView(view, R.id.vacccinesList, "field 'vacLists'");
    view = finder.findRequiredView(source, R.id.vacDateTxt, "field 'vaccineDate'");
    target.vaccineDate = finder.castView(view, R.id.vacDateTxt, "field 'vaccineDate'");
    view = finder.findRequiredView(source, R.id.nxtScheduleBtn, "field 'nextScheduleBtn'");
    target.nextScheduleBtn = finder.castView(view, R.id.nxtScheduleBtn, "field 'nextScheduleBtn'");
    view = finder.findRequiredView(source, R.id.vaccineName, "field 'vaccineName'");
    target.vaccineName = finder.castView(view, R.id.vaccineName, "field 'vaccineName'");
    // One lookup serves both the field and the click handler, so the listener set below goes on
    // the certificate image itself.
    view = finder.findRequiredView(source, R.id.vaccinationCertificate, "field 'vaccinationCertificate' and method 'viewCertificate'");
    target.vaccinationCertificate = finder.castView(view, R.id.vaccinationCertificate, "field 'vaccinationCertificate'");
    // The debouncing listener ignores a click that comes straight after another, so a quick double
    // tap starts only one viewer.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.viewCertificate(view);
        }
      });
    view = finder.findRequiredView(source, R.id.overflow, "field 'overflow'");
    target.overflow = finder.castView(view, R.id.overflow, "field 'overflow'");
  }

  /**
   * Clears all six fields that bind set, and only those.
   */
  @Override public void unbind(T target) {
    target.vacLists = null;
    target.vaccineDate = null;
    target.nextScheduleBtn = null;
    target.vaccineName = null;
    target.vaccinationCertificate = null;
    target.overflow = null;
  }
}
