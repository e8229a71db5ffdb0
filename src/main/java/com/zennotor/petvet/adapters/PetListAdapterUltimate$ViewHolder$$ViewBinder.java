/*
 * Fills the pet row holder's view fields from its inflated layout and loads its placeholder image.
 * bind looks up each required view by id and casts it to the field's type, failing when any id is
 * absent, then resolves the drawable through the holder's context. unbind nulls the view fields so
 * the holder no longer points at its views.
 */
package com.zennotor.petvet.adapters;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class PetListAdapterUltimate$ViewHolder$$ViewBinder<T extends PetListAdapterUltimate.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pet_name, "field 'name'");
    target.name = finder.castView(view, R.id.pet_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.pet_photo, "field 'petPhoto'");
    target.petPhoto = finder.castView(view, R.id.pet_photo, "field 'petPhoto'");
    view = finder.findRequiredView(source, R.id.pet_age, "field 'age'");
    target.age = finder.castView(view, R.id.pet_age, "field 'age'");
    view = finder.findRequiredView(source, R.id.petWidget, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.petWidget, "field 'cardView'");
    view = finder.findRequiredView(source, R.id.pet_sex, "field 'sex'");
    target.sex = finder.castView(view, R.id.pet_sex, "field 'sex'");
    view = finder.findRequiredView(source, R.id.pet_weight, "field 'weight'");
    target.weight = finder.castView(view, R.id.pet_weight, "field 'weight'");
    view = finder.findRequiredView(source, R.id.pet_height, "field 'height'");
    target.height = finder.castView(view, R.id.pet_height, "field 'height'");
    view = finder.findRequiredView(source, R.id.sharedIcon, "field 'sharedIcon'");
    target.sharedIcon = finder.castView(view, R.id.sharedIcon, "field 'sharedIcon'");
    // The drawable comes from the context the finder draws from the source, not from a view
    // lookup, and unbind does not clear it.
    Context context = finder.getContext(source);
    target.placeholder = context.getResources().getDrawable(R.drawable.user_placeholder_male);
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.petPhoto = null;
    target.age = null;
    target.cardView = null;
    target.sex = null;
    target.weight = null;
    target.height = null;
    target.sharedIcon = null;
  }
}
