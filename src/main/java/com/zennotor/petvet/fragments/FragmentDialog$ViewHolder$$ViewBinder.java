/*
 * Fills the date and value text views of one history row holder from its item view, and nulls them
 * on unbind. The holder's constructor runs this binder, so each row is ready before an adapter
 * writes text into it.
 */
package com.zennotor.petvet.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class FragmentDialog$ViewHolder$$ViewBinder<T extends FragmentDialog.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weightHeightDateTV, "field 'date'");
    target.date = finder.castView(view, R.id.weightHeightDateTV, "field 'date'");
    view = finder.findRequiredView(source, R.id.weightHeightValueTV, "field 'value'");
    target.value = finder.castView(view, R.id.weightHeightValueTV, "field 'value'");
  }

  @Override public void unbind(T target) {
    target.date = null;
    target.value = null;
  }
}
