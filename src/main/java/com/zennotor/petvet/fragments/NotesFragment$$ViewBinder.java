/*
 * Connects a NotesFragment's two view fields to views in an inflated layout and clears them again.
 * bind looks up each required id in the source through the Finder and casts it to the field's
 * type, and unbind sets both fields back to null.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

public class NotesFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.NotesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notesRv, "field 'customUltimateRecyclerview'");
      target.customUltimateRecyclerview = finder.castView(view, R.id.notesRv, "field 'customUltimateRecyclerview'");
    view = finder.findRequiredView(source, R.id.emptyNotesListView, "field 'emptyNotesView'");
      target.emptyNotesView = finder.castView(view, R.id.emptyNotesListView, "field 'emptyNotesView'");
  }

  @Override
  public void unbind(T target) {
    target.customUltimateRecyclerview = null;
    target.emptyNotesView = null;
  }
}
