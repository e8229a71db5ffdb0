/*
 * Connects the booking screen's views to the fragment's fields by resource id, looking each one up
 * as a required view and casting it to the field's type, and sends the book button's clicks to
 * bookAppointment. unbind clears the six view fields so the fragment stops referring to an old
 * view tree.
 */
package com.zennotor.petvet.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;

public class BookingConfirmationFragmet$$ViewBinder<T extends BookingConfirmationFragmet> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.petSpinner, "field 'petSpinner'");
    target.petSpinner = finder.castView(view, R.id.petSpinner, "field 'petSpinner'");
    view = finder.findRequiredView(source, R.id.docNameTv, "field 'docName'");
    target.docName = finder.castView(view, R.id.docNameTv, "field 'docName'");
    view = finder.findRequiredView(source, R.id.tv_clinic_name, "field 'clinicName'");
    target.clinicName = finder.castView(view, R.id.tv_clinic_name, "field 'clinicName'");
    view = finder.findRequiredView(source, R.id.dateTime, "field 'dateTime'");
    target.dateTime = finder.castView(view, R.id.dateTime, "field 'dateTime'");
    view = finder.findRequiredView(source, R.id.purposeOfVisitEt, "field 'purposeOfVisit'");
    target.purposeOfVisit = finder.castView(view, R.id.purposeOfVisitEt, "field 'purposeOfVisit'");
    view = finder.findRequiredView(source, R.id.docImage, "field 'docImage'");
    target.docImage = finder.castView(view, R.id.docImage, "field 'docImage'");
    // The book button is looked up only to attach its listener and is kept in no field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.bookButton, "method 'bookAppointment'");
    // The debouncing listener drops a click that arrives before an earlier one has been handled,
    // which helps keep a quick double tap from starting two bookings.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bookAppointment(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.petSpinner = null;
    target.docName = null;
    target.clinicName = null;
    target.dateTime = null;
    target.purposeOfVisit = null;
    target.docImage = null;
  }
}
