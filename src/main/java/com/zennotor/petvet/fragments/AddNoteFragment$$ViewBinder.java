/*
 * Binds the five views of the note screen into the matching package-visible fields of an
 * AddNoteFragment. bind looks up each view by its resource id in the source, and the finder casts
 * it to the field's widget type. unbind sets the same five fields back to null. Each quoted field
 * description is only text for the message ButterKnife raises when a required view is missing or
 * has the wrong type.
 */
package com.zennotor.petvet.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennotor.petvet.R;

public class AddNoteFragment$$ViewBinder<T extends com.zennotor.petvet.fragments.AddNoteFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.noteNameTv, "field 'name'");
        target.name = (EditText) finder.castView(view, R.id.noteNameTv, "field 'name'");
        view = finder.findRequiredView(source, R.id.noteContentTV, "field 'content'");
        target.content = (EditText) finder.castView(view, R.id.noteContentTV, "field 'content'");
        view = finder.findRequiredView(source, R.id.attachmentIv, "field 'attachment'");
        target.attachment = (ImageView) finder.castView(view, R.id.attachmentIv, "field 'attachment'");
        // The dateView field is bound to the editNoteBtn id. The cast to TextView works for any
        // TextView subclass, Button included.
        view = finder.findRequiredView(source, R.id.editNoteBtn, "field 'dateView'");
        target.dateView = (TextView) finder.castView(view, R.id.editNoteBtn, "field 'dateView'");
        view = finder.findRequiredView(source, R.id.addImageBtn, "field 'addImage'");
        target.addImage = (Button) finder.castView(view, R.id.addImageBtn, "field 'addImage'");
    }

    /**
     * Clearing these fields means the fragment keeps no references to a view hierarchy that has
     * been destroyed.
     */
    @Override public void unbind(T target) {
        target.name = null;
        target.content = null;
        target.attachment = null;
        target.dateView = null;
        target.addImage = null;
    }
}
