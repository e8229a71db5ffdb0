/*
 * Copies an AddressRecyclerAdapter.ViewHolder's four view fields out of a row view through the
 * ButterKnife Finder, and nulls them again in unbind. Every lookup uses findRequiredView, so a row
 * layout missing address, sittings, editAddress or clinicName fails during bind instead of leaving
 * a field null.
 */
package com.zennotor.petvet.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class AddressRecyclerAdapter$ViewHolder$$ViewBinder<T extends AddressRecyclerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.sittings, "field 'sittings'");
    target.sittings = finder.castView(view, R.id.sittings, "field 'sittings'");
    view = finder.findRequiredView(source, R.id.editAddress, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.editAddress, "field 'editAddress'");
    view = finder.findRequiredView(source, R.id.clinicName, "field 'clinicName'");
    target.clinicName = finder.castView(view, R.id.clinicName, "field 'clinicName'");
  }

  /**
   * Drops only the bound views; vetAddress and itemView stay set.
   */
  @Override public void unbind(T target) {
    target.address = null;
    target.sittings = null;
    target.editAddress = null;
    target.clinicName = null;
  }
}
