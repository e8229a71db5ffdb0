/*
 * Finds the vaccination fragment's recycler view and empty-list layout in an inflated view and
 * stores them in the fragment's fields, then clears both fields on unbind.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

public class VaccinationFragment$$ViewBinder<T extends VaccinationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The last argument of each call names the field in the error raised when the id is missing from
   * the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vaccination_crv, "field 'customUltimateRecyclerview'");
    target.customUltimateRecyclerview = finder.castView(view, R.id.vaccination_crv, "field 'customUltimateRecyclerview'");
    view = finder.findRequiredView(source, R.id.emptyVacListView, "field 'emptyVacView'");
    target.emptyVacView = finder.castView(view, R.id.emptyVacListView, "field 'emptyVacView'");
  }

  /**
   * Nulling the fields drops the fragment's references to the views.
   */
  @Override public void unbind(T target) {
    target.customUltimateRecyclerview = null;
    target.emptyVacView = null;
  }
}
