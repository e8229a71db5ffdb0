/*
 * Fills a list row holder's fields from the inflated row layout. Each of the seven views is looked
 * up as a required view by id and cast to its field type. The placeholder drawable is then loaded
 * from the resources of the source's context. unbind nulls only the view fields.
 */
package com.zennotor.petvet.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class FamilyVetDialog$ViewHolder$$ViewBinder<T extends FamilyVetDialog.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.familyVetCardView, "field 'familyVetCardView'");
    target.familyVetCardView = finder.castView(view, R.id.familyVetCardView, "field 'familyVetCardView'");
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
    // The placeholder is a resource rather than a view, so it is read through the context's
    // resources; unbind leaves it set.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.placeholder = res.getDrawable(R.drawable.user_placeholder_male);
  }

  @Override public void unbind(T target) {
    target.familyVetCardView = null;
    target.vetPic = null;
    target.userName = null;
    target.clinic = null;
    target.locality = null;
    target.feeExperience = null;
    target.rating = null;
  }
}
