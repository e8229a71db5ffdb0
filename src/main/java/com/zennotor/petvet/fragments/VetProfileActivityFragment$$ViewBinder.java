/*
 * Binds the profile fragment's view fields to views found by id in the given source, wires the
 * book button's click to the fragment's booking method, and loads two drawables from resources.
 * bind must run before the fragment touches any of those fields, and unbind clears the view
 * references afterwards.
 */
package com.zennotor.petvet.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;
import com.google.android.gms.maps.MapView;
import com.makeramen.roundedimageview.RoundedImageView;

public class VetProfileActivityFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.VetProfileActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description string when the id is absent from the layout, so
    // every id listed here must exist in the inflated view; castView then casts the found view to
    // the field's type.
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.tv_vet_name, "field 'name'");
    target.name = finder.castView(view, R.id.tv_vet_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.tv_fee, "field 'fee'");
    target.fee = finder.castView(view, R.id.tv_fee, "field 'fee'");
    view = finder.findRequiredView(source, R.id.tv_experience, "field 'tvExperience'");
    target.tvExperience = finder.castView(view, R.id.tv_experience, "field 'tvExperience'");
    view = finder.findRequiredView(source, R.id.tv_clinic_name, "field 'tvClinic'");
    target.tvClinic = finder.castView(view, R.id.tv_clinic_name, "field 'tvClinic'");
    view = finder.findRequiredView(source, R.id.tv_vet_designation, "field 'tvDesignation'");
    target.tvDesignation = finder.castView(view, R.id.tv_vet_designation, "field 'tvDesignation'");
    view = finder.findRequiredView(source, R.id.bookButton, "field 'book' and method 'bookVet'");
    target.book = finder.castView(view, R.id.bookButton, "field 'book'");
    // The listener is attached to the same button view just stored in book; the debouncing base
    // class drops repeated clicks that arrive in quick succession before doClick runs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.bookVet();
        }
      });
    view = finder.findRequiredView(source, R.id.vet_pic, "field 'vetPic'");
    target.vetPic = finder.castView(view, R.id.vet_pic, "field 'vetPic'");
    view = finder.findRequiredView(source, R.id.services, "field 'services'");
    target.services = finder.castView(view, R.id.services, "field 'services'");
    view = finder.findRequiredView(source, R.id.rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.rating, "field 'rating'");
    // The drawables come from the source's context resources rather than from views, so they do
    // not depend on the layout ids above.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.favorited = res.getDrawable(R.drawable.ic_favorited);
    target.favorite = res.getDrawable(R.drawable.ic_favorite);
  }

  /**
   * Only the view fields are nulled; the two drawable fields keep their values after unbinding.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.name = null;
    target.fee = null;
    target.tvExperience = null;
    target.tvClinic = null;
    target.tvDesignation = null;
    target.book = null;
    target.vetPic = null;
    target.services = null;
    target.rating = null;
  }
}
