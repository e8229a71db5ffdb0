/*
 * Binds a PetListFragment's four view fields to the views with matching ids under the given
 * source, and clears them on unbind. findRequiredView makes every id mandatory, so a layout
 * missing one fails at bind time instead of leaving a null field. castView casts each found view
 * to the field's declared type.
 */
package com.zennotor.petvet.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

// Generated code from Butter Knife. Do not modify!
public class PetListFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.PetListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is bound in two steps, lookup and then cast, and the same local is reused for each
   * id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pet_recycler_view, "field 'petLisRV'");
    target.petLisRV = finder.castView(view, R.id.pet_recycler_view, "field 'petLisRV'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.sharedPetTextLabel, "field 'notificationLabel'");
    target.notificationLabel = finder.castView(view, R.id.sharedPetTextLabel, "field 'notificationLabel'");
    view = finder.findRequiredView(source, R.id.emptyPetListView, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.emptyPetListView, "field 'emptyView'");
  }

  /**
   * Nulls the same four fields so the fragment keeps no view references once its layout is gone.
   */
  @Override public void unbind(T target) {
    target.petLisRV = null;
    target.swipeRefreshLayout = null;
    target.notificationLabel = null;
    target.emptyView = null;
  }
}
