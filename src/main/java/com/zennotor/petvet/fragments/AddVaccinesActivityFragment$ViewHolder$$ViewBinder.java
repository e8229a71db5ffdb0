/*
 * Looks up the checkbox with id checkVaccine in one list row and stores it in the holder's vaccine
 * field; unbind clears that field. ViewHolder's constructor binds before it attaches its check
 * listener.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class AddVaccinesActivityFragment$ViewHolder$$ViewBinder<T extends AddVaccinesActivityFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkVaccine, "field 'vaccine'");
    target.vaccine = finder.<CheckBox>castView(view, R.id.checkVaccine, "field 'vaccine'");
  }

  @Override public void unbind(T target) {
    target.vaccine = null;
  }
}
