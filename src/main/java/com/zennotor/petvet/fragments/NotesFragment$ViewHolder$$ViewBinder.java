/*
 * Fills the six view fields of a NotesFragment row holder from one inflated row, then nulls them
 * all on unbind.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class NotesFragment$ViewHolder$$ViewBinder<T extends com.zennotor.petvet.fragments.NotesFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a row layout that lacks any of these ids fails while binding,
    // and the quoted field text is what that failure names.
    view = finder.findRequiredView(source, R.id.noteNameTv, "field 'name'");
      target.name = finder.castView(view, R.id.noteNameTv, "field 'name'");
    view = finder.findRequiredView(source, R.id.noteContentTV, "field 'content'");
      target.content = finder.castView(view, R.id.noteContentTV, "field 'content'");
    view = finder.findRequiredView(source, R.id.attachmentIv, "field 'attachment'");
      target.attachment = finder.castView(view, R.id.attachmentIv, "field 'attachment'");
    view = finder.findRequiredView(source, R.id.notesWidget, "field 'cardView'");
      target.cardView = finder.castView(view, R.id.notesWidget, "field 'cardView'");
    // The view under editNoteBtn is stored as dateView, and the fragment writes each note's
    // creation date into it, so this id-to-field pairing must be kept on both sides.
    view = finder.findRequiredView(source, R.id.editNoteBtn, "field 'dateView'");
      target.dateView = finder.castView(view, R.id.editNoteBtn, "field 'dateView'");
    view = finder.findRequiredView(source, R.id.overflow, "field 'overflow'");
      target.overflow = finder.castView(view, R.id.overflow, "field 'overflow'");
  }

  @Override
  public void unbind(T target) {
    target.name = null;
    target.content = null;
    target.attachment = null;
    target.cardView = null;
    target.dateView = null;
    target.overflow = null;
  }
}
