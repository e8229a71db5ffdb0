/*
 * Copies a ConnectedPeopleAdapter.ViewHolder's five view fields out of a row view through the
 * ButterKnife Finder and nulls them in unbind. Every lookup is required, so a row layout lacking
 * any of pet_photo, pet_name, sharedTo, status or removable makes bind fail.
 */
package com.zennotor.petvet.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class ConnectedPeopleAdapter$ViewHolder$$ViewBinder<T extends ConnectedPeopleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pet_photo, "field 'petPic'");
    target.petPic = finder.castView(view, R.id.pet_photo, "field 'petPic'");
    view = finder.findRequiredView(source, R.id.pet_name, "field 'name'");
    target.name = finder.castView(view, R.id.pet_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.sharedTo, "field 'sharedTo'");
    target.sharedTo = finder.castView(view, R.id.sharedTo, "field 'sharedTo'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = finder.castView(view, R.id.status, "field 'status'");
    // The removable card lands in mRemoveableView, which is the view ViewHolder.getSwipableView
    // hands out.
    view = finder.findRequiredView(source, R.id.removable, "field 'mRemoveableView'");
    target.mRemoveableView = finder.castView(view, R.id.removable, "field 'mRemoveableView'");
  }

  /**
   * Nulls the five view fields and nothing else.
   */
  @Override public void unbind(T target) {
    target.petPic = null;
    target.name = null;
    target.sharedTo = null;
    target.status = null;
    target.mRemoveableView = null;
  }
}
