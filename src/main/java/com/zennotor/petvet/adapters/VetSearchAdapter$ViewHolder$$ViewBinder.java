/*
 * Fills a VetSearchAdapter.ViewHolder from its item view: bind finds each of the six required
 * views by id, casts it to the field's type and stores it, then loads the placeholder drawable
 * from resources, while unbind drops the six view references.
 */
package com.zennotor.petvet.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class VetSearchAdapter$ViewHolder$$ViewBinder<T extends VetSearchAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is absent, so the
   * inflated layout must contain all six ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vet_pic, "field 'vetPic'");
    target.vetPic = finder.castView(view, R.id.vet_pic, "field 'vetPic'");
    view = finder.findRequiredView(source, R.id.userNameTv, "field 'userName'");
    target.userName = finder.castView(view, R.id.userNameTv, "field 'userName'");
    view = finder.findRequiredView(source, R.id.clinicName, "field 'clinic'");
    target.clinic = finder.castView(view, R.id.clinicName, "field 'clinic'");
    view = finder.findRequiredView(source, R.id.locality, "field 'locality'");
    target.locality = finder.castView(view, R.id.locality, "field 'locality'");
    view = finder.findRequiredView(source, R.id.feeExperience, "field 'feeExperience'");
    target.feeExperience = finder.castView(view, R.id.feeExperience, "field 'feeExperience'");
    view = finder.findRequiredView(source, R.id.rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.rating, "field 'rating'");
    target.placeholder = finder.getContext(source).getResources().getDrawable(R.drawable.user_placeholder_male);
  }

  /**
   * Only the view fields are cleared here; placeholder keeps its drawable.
   */
  @Override public void unbind(T target) {
    target.vetPic = null;
    target.userName = null;
    target.clinic = null;
    target.locality = null;
    target.feeExperience = null;
    target.rating = null;
  }
}
