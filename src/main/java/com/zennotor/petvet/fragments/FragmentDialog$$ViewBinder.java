/*
 * Copies the four views of the weight/height dialog layout into the matching fields of a
 * FragmentDialog, and clears them again later. bind looks up each id in the given source and fails
 * if it is absent, using the quoted field name in the message. It then casts each view to the
 * field's type. unbind sets every field back to null so the dialog no longer holds its views.
 */
package com.zennotor.petvet.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class FragmentDialog$$ViewBinder<T extends FragmentDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_fragment_rv, "field 'dialogFragmentRv'");
    target.dialogFragmentRv = finder.castView(view, R.id.dialog_fragment_rv, "field 'dialogFragmentRv'");
    view = finder.findRequiredView(source, R.id.selectDateTv, "field 'selectDate'");
    target.selectDate = finder.castView(view, R.id.selectDateTv, "field 'selectDate'");
    view = finder.findRequiredView(source, R.id.valueTv, "field 'value'");
    target.value = finder.castView(view, R.id.valueTv, "field 'value'");
    view = finder.findRequiredView(source, R.id.addBtn, "field 'add'");
    target.add = finder.castView(view, R.id.addBtn, "field 'add'");
  }

  @Override public void unbind(T target) {
    target.dialogFragmentRv = null;
    target.selectDate = null;
    target.value = null;
    target.add = null;
  }
}
