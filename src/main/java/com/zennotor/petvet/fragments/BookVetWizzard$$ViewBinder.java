/*
 * Connects the booking fragment to its inflated layout. It finds the date, back and next buttons,
 * stores the date button in the fragment's field, and sends each button's clicks to a fragment
 * method. bind must run on an inflated layout, and unbind only clears the stored field.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;

public class BookVetWizzard$$ViewBinder<T extends com.zennotor.petvet.fragments.BookVetWizzard> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error raised when the layout lacks this view.
    view = finder.findRequiredView(source, R.id.dateBtn, "field 'appointmentDate' and method 'getDateOfVisit'");
    target.appointmentDate = finder.castView(view, R.id.dateBtn, "field 'appointmentDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is cast to TextView to match the handler's parameter.
        target.getDateOfVisit(
          finder.<TextView>castParam(p0, "doClick", 0, "getDateOfVisit", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.backBtn, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.nextButton, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.appointmentDate = null;
  }
}
