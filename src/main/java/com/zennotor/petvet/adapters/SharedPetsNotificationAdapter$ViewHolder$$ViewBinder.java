/*
 * Wires the share-request holder's views to its layout, and its accept and decline buttons to the
 * holder's accepted and declined methods. bind looks up each required view by id and stores it. It
 * also sets a debouncing click listener on each button that passes the clicked view on. unbind
 * nulls the view fields but leaves the listeners on the views.
 */
package com.zennotor.petvet.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;

public class SharedPetsNotificationAdapter$ViewHolder$$ViewBinder<T extends SharedPetsNotificationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pet_photo, "field 'petPic'");
    target.petPic = finder.castView(view, R.id.pet_photo, "field 'petPic'");
    view = finder.findRequiredView(source, R.id.pet_name, "field 'name'");
    target.name = finder.castView(view, R.id.pet_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.pet_owner, "field 'petOwner'");
    target.petOwner = finder.castView(view, R.id.pet_owner, "field 'petOwner'");
    view = finder.findRequiredView(source, R.id.accept, "field 'accept' and method 'accepted'");
    target.accept = finder.castView(view, R.id.accept, "field 'accept'");
    // ButterKnife's debouncing listener ignores a click that arrives right after another, so a
    // fast double tap calls accepted only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.accepted(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.decline, "field 'decline' and method 'declined'");
    target.decline = finder.castView(view, R.id.decline, "field 'decline'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.declined(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.petPic = null;
    target.name = null;
    target.petOwner = null;
    target.accept = null;
    target.decline = null;
  }
}
