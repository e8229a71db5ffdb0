/*
 * Drives the notes page of PetDetails end to end under Robolectric against the Parse backend. A
 * note saved beforehand must appear in the list. A new note with a picked picture is added through
 * AddNote, then opened read-only, edited, saved and deleted. Intents are handed between activities
 * by hand: the test reads the intent PetDetails started, builds AddNote from it and feeds the
 * result back with receiveResult, so the list only reloads after that step.
 */
package com.zennotor.petvet.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.parse.ParseQuery;
import com.zennotor.petvet.AddNote;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetRecordsTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Notes;
import com.zennotor.petvet.models.Pets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotesFragmentTest extends PetRecordsTestCase {

    private static final String NAME = "Evening walk routine";
    /**
     * new char[20] is twenty NUL characters, and each is replaced by the 10-character "Walk 30 m
     * ", giving a 200-character body that the row must show in full.
     */
    private static final String CONTENT = new String(new char[20]).replace("\0", "Walk 30 m ");

    /**
     * The cast throws ClassCastException if the id does not name an EditText in the activity's
     * layout.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void listAddOpenEditAndDeleteNote() throws Exception {
        Pets pet = newPet(unique("Dog"));
        Notes diet = new Notes();
        diet.setPet(pet);
        diet.setNoteName("Diet");
        diet.setNoteContent("Two meals a day");
        // Giving the note the pet's ACL lets whoever may read the pet also read the note.
        diet.setACL(pet.getACL());
        diet.save();
        // The storage permission was granted before; the picker opens all the same.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A new note with a picture, from the profile tab, where PetDetails opens.
        PetDetails details = openPetDetails(pet, 0).get();
        shadowOf(details).clickMenuItem(R.id.action_add_note);
        // The add intent is captured right away so it can later be reused both to build AddNote
        // and to hand the result back.
        Intent addIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        final UltimateRecyclerView list = (UltimateRecyclerView) details.findViewById(R.id.notesRv);
        // The pre-saved Diet note loads asynchronously, so the list is polled until its single row
        // is there.
        await(() -> rows(list).size() == 1);
        assertEquals("Diet", text(rows(list).get(0), R.id.noteNameTv));
        final AddNote add = Robolectric.buildActivity(AddNote.class, addIntent).setup().get();
        field(add, R.id.noteNameTv).setText(NAME);
        field(add, R.id.noteContentTV).setText(CONTENT);
        add.findViewById(R.id.addImageBtn).performClick();
        pickPicture(add);
        // After a picture is picked, the attachment preview must become visible before saving.
        assertEquals(View.VISIBLE, add.findViewById(R.id.attachmentIv).getVisibility());
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving is asynchronous, so the result code is only checked once AddNote is finishing.
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not deliver activity results on its own, and handing RESULT_OK back is
        // what makes PetDetails reload the list.
        shadowOf(details).receiveResult(addIntent, Activity.RESULT_OK, null);
        await(() -> rows(list).size() == 2);
        // The new note is expected at row 0, ahead of Diet.
        View row = rows(list).get(0);
        assertEquals(NAME, text(row, R.id.noteNameTv));
        assertEquals(CONTENT, text(row, R.id.noteContentTV));
        // The server is queried by pet and name to confirm that the picture was stored with the
        // note, not only shown.
        Notes stored = ParseQuery.getQuery(Notes.class).whereEqualTo("pet", pet).whereEqualTo("name", NAME).getFirst();
        assertNotNull(stored.getAttachment());
        // The row shows the picture; scrolled onto the note without one, it shows none.
        final ImageView picture = (ImageView) row.findViewById(R.id.attachmentIv);
        await(() -> picture.getDrawable() != null);
        // Rebinding the same holder to position 1 (Diet, which has no picture) checks that the
        // adapter clears a drawable left from a previous bind. Rebinding it to 0 then restores the
        // row for the clicks that follow.
        RecyclerView.ViewHolder holder = list.mRecyclerView.getChildViewHolder(row);
        list.mRecyclerView.getAdapter().onBindViewHolder(holder, 1);
        assertNull(picture.getDrawable());
        list.mRecyclerView.getAdapter().onBindViewHolder(holder, 0);

        // Opened read-only, then edited and saved.
        row.findViewById(R.id.notesWidget).performClick();
        Intent openIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        final AddNote open = Robolectric.buildActivity(AddNote.class, openIntent).setup().get();
        assertEquals(CONTENT, field(open, R.id.noteContentTV).getText().toString());
        // Opened from the list, the note is read-only: its content field is disabled, Edit is
        // shown and Save is hidden until Edit is tapped.
        assertFalse(field(open, R.id.noteContentTV).isEnabled());
        Menu menu = shadowOf(open).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_save).isVisible());
        shadowOf(open).clickMenuItem(R.id.action_edit);
        assertTrue(field(open, R.id.noteContentTV).isEnabled());
        field(open, R.id.noteContentTV).setText("Walk an hour");
        shadowOf(open).clickMenuItem(R.id.action_save);
        await(open::isFinishing);
        shadowOf(details).receiveResult(openIntent, Activity.RESULT_OK, null);
        // The edit reaches the list only after the result is handed back, so the test waits for
        // row 0 to show the new text.
        await(() -> "Walk an hour".equals(text(rows(list).get(0), R.id.noteContentTV)));

        chooseFromOverflow(rows(list).get(0), "Delete", false);
        await(() -> rows(list).size() == 1);
        assertEquals("Diet", text(rows(list).get(0), R.id.noteNameTv));
        // Only Diet may remain on the server for this pet after the delete.
        List<Notes> left = ParseQuery.getQuery(Notes.class).whereEqualTo("pet", pet).find();
        assertEquals(1, left.size());
    }
}
