/*
 * Connects a VetTabFragment to its inflated layout. bind looks up each required view by resource
 * id in the source, casts it to the field's declared type and stores it on the target. It also
 * wires the viewMoreFamilyVets click handler and loads the placeholder drawable. unbind clears the
 * view fields again. bind must run once the layout exists and before the fragment reads any of
 * these fields.
 */
package com.zennotor.petvet.fragments;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennotor.petvet.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * The fragment type parameter lets one binder serve VetTabFragment or a subclass. It writes
 * straight into the target's package-private fields, which is why those fields cannot be private.
 */
public class VetTabFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.VetTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vet_recycler_view, "field 'vetRv'");
    target.vetRv = finder.castView(view, R.id.vet_recycler_view, "field 'vetRv'");
    view = finder.findRequiredView(source, R.id.vetsLocationSeparator, "field 'vetsLocationSeparator'");
    target.vetsLocationSeparator = finder.castView(view, R.id.vetsLocationSeparator, "field 'vetsLocationSeparator'");
    view = finder.findRequiredView(source, R.id.familyVetCardView, "field 'familyVetCardView'");
    target.familyVetCardView = finder.castView(view, R.id.familyVetCardView, "field 'familyVetCardView'");
    view = finder.findRequiredView(source, R.id.txtPet, "field 'appointmentPetName'");
    target.appointmentPetName = finder.castView(view, R.id.txtPet, "field 'appointmentPetName'");
    view = finder.findRequiredView(source, R.id.txtWhen, "field 'appointmentWhen'");
    target.appointmentWhen = finder.castView(view, R.id.txtWhen, "field 'appointmentWhen'");
    view = finder.findRequiredView(source, R.id.txtVet, "field 'appointmentVet'");
    target.appointmentVet = finder.castView(view, R.id.txtVet, "field 'appointmentVet'");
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
    view = finder.findRequiredView(source, R.id.appointmentsCard, "field 'appointmentsCard'");
    target.appointmentsCard = finder.castView(view, R.id.appointmentsCard, "field 'appointmentsCard'");
    view = finder.findRequiredView(source, R.id.famVetOptions, "field 'famVetOptions'");
    target.famVetOptions = finder.castView(view, R.id.famVetOptions, "field 'famVetOptions'");
    view = finder.findRequiredView(source, R.id.emptyVetListView, "field 'emptyVetView'");
    target.emptyVetView = finder.castView(view, R.id.emptyVetListView, "field 'emptyVetView'");
    // The click target is looked up as a required view but is not stored in a field; only its
    // listener refers to it.
    view = finder.findRequiredView(source, R.id.viewMoreFamilyVets, "method 'viewMoreFamilyVets'");
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just handled, so
    // a quick double tap opens the dialog once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // castParam casts the clicked view to TextView, the parameter type of
          // viewMoreFamilyVets. The other arguments name the listener method and the parameter
          // positions, for the error message if the cast fails.
          target.viewMoreFamilyVets(
            finder.<TextView>castParam(p0, "doClick", 0, "viewMoreFamilyVets", 0)
          );
        }
      });
    // The drawable is read from the context's resources at bind time, and unbind leaves it set.
    target.placeholder = finder.getContext(source).getResources().getDrawable(R.drawable.user_placeholder_male);
  }

  @Override
  public void unbind(T target) {
    target.vetRv = null;
    target.vetsLocationSeparator = null;
    target.familyVetCardView = null;
    target.appointmentPetName = null;
    target.appointmentWhen = null;
    target.appointmentVet = null;
    target.vetPic = null;
    target.userName = null;
    target.clinic = null;
    target.locality = null;
    target.feeExperience = null;
    target.rating = null;
    target.appointmentsCard = null;
    target.famVetOptions = null;
    target.emptyVetView = null;
  }
}
