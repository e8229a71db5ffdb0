/*
 * Binds a PetProfileFragment's eight TextView fields (name, species, breed, sex, age, weight,
 * height and vet) to their views by id within the given source, and nulls them on unbind.
 * findRequiredView makes every id mandatory: a layout missing one fails at once instead of leaving
 * a field null for prepareUI to hit later. castView casts each found view to the field's type.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

// Generated code from Butter Knife. Do not modify!
public class PetProfileFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.PetProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by id and then cast, reusing one local for all eight lookups.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtName, "field 'name'");
    target.name = finder.castView(view, R.id.txtName, "field 'name'");
    view = finder.findRequiredView(source, R.id.txtSpecie, "field 'specie'");
    target.specie = finder.castView(view, R.id.txtSpecie, "field 'specie'");
    view = finder.findRequiredView(source, R.id.txtBreed, "field 'breed'");
    target.breed = finder.castView(view, R.id.txtBreed, "field 'breed'");
    view = finder.findRequiredView(source, R.id.txtSex, "field 'sex'");
    target.sex = finder.castView(view, R.id.txtSex, "field 'sex'");
    view = finder.findRequiredView(source, R.id.txtAge, "field 'age'");
    target.age = finder.castView(view, R.id.txtAge, "field 'age'");
    view = finder.findRequiredView(source, R.id.txtWeight, "field 'weight'");
    target.weight = finder.castView(view, R.id.txtWeight, "field 'weight'");
    view = finder.findRequiredView(source, R.id.txtHeight, "field 'height'");
    target.height = finder.castView(view, R.id.txtHeight, "field 'height'");
    view = finder.findRequiredView(source, R.id.txtVet, "field 'vet'");
    target.vet = finder.castView(view, R.id.txtVet, "field 'vet'");
  }

  /**
   * Clears the same eight fields so no view reference outlives the layout.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.specie = null;
    target.breed = null;
    target.sex = null;
    target.age = null;
    target.weight = null;
    target.height = null;
    target.vet = null;
  }
}
