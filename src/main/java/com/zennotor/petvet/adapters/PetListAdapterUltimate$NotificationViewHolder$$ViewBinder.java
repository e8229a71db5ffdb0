/*
 * Wires the notification holder of the pet list to its layout: bind looks up the required nested
 * RecyclerView by id and stores it in the holder, and unbind drops that reference again.
 */
package com.zennotor.petvet.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class PetListAdapterUltimate$NotificationViewHolder$$ViewBinder<T extends PetListAdapterUltimate.NotificationViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shared_pet_recycler_view, "field 'sharedPetRV'");
    target.sharedPetRV = finder.castView(view, R.id.shared_pet_recycler_view, "field 'sharedPetRV'");
  }

  @Override public void unbind(T target) {
    target.sharedPetRV = null;
  }
}
