/*
 * Connects the fragment's view fields to the views of its inflated layout and attaches its click
 * handlers, then clears those fields again on unbind. bind looks up each required view by id,
 * casts it to the field's type and assigns it. A click on either date view calls
 * getNextScheduleDate with the clicked view as a TextView. A click on the certificate image or on
 * its button calls addVaccinationCertificate. Each handler is wrapped in ButterKnife's debouncing
 * listener, which drops a repeat click that comes in right after an accepted one.
 */
package com.zennotor.petvet.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;

public class AddVaccinesActivityFragment$$ViewBinder<T extends AddVaccinesActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the source has no view with this id, and the string names the
    // field and the method in that error.
    view = finder.findRequiredView(source, R.id.vaccine_rv, "field 'vaccineRv'");
    target.vaccineRv = finder.<RecyclerView>castView(view, R.id.vaccine_rv, "field 'vaccineRv'");
    view = finder.findRequiredView(source, R.id.nxtScheduleBtn, "field 'nextScheduleBtn' and method 'getNextScheduleDate'");
    target.nextScheduleBtn = finder.<TextView>castView(view, R.id.nxtScheduleBtn, "field 'nextScheduleBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam casts the clicked view to TextView, and its arguments name the source and
        // target parameters in the error if the cast fails.
        target.getNextScheduleDate(finder.<TextView>castParam(p0, "doClick", 0, "getNextScheduleDate", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.vaccineDateButton, "field 'vaccineDateButton' and method 'getNextScheduleDate'");
    target.vaccineDateButton = finder.<TextView>castView(view, R.id.vaccineDateButton, "field 'vaccineDateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getNextScheduleDate(finder.<TextView>castParam(p0, "doClick", 0, "getNextScheduleDate", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.vaccineName, "field 'vaccineName'");
    target.vaccineName = finder.<EditText>castView(view, R.id.vaccineName, "field 'vaccineName'");
    view = finder.findRequiredView(source, R.id.vaccinationCertificate, "field 'vaccinationCertificate' and method 'addVaccinationCertificate'");
    target.vaccinationCertificate = finder.<ImageView>castView(view, R.id.vaccinationCertificate, "field 'vaccinationCertificate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addVaccinationCertificate(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.addVacCerBtn, "field 'addVacCertificateBtn' and method 'addVaccinationCertificate'");
    target.addVacCertificateBtn = finder.<Button>castView(view, R.id.addVacCerBtn, "field 'addVacCertificateBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addVaccinationCertificate(p0);
      }
    });
  }

  /**
   * Only the six fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.vaccineRv = null;
    target.nextScheduleBtn = null;
    target.vaccineDateButton = null;
    target.vaccineName = null;
    target.vaccinationCertificate = null;
    target.addVacCertificateBtn = null;
  }
}
