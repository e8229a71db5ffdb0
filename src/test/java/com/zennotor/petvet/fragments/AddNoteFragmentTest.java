/*
 * Tests saving on the add-note screen: first the length checks, then a successful save with a
 * picture attached. The screen is started for a new note of the current pet. An over-long name and
 * content must raise field errors, keep the screen open and store no Notes row. The fields are
 * then corrected, a picture is picked, and a saved note with an attachment is expected once the
 * screen finishes.
 */
package com.zennotor.petvet.fragments;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.parse.ParseQuery;
import com.zennotor.petvet.AddNote;
import com.zennotor.petvet.PetRecordsTestCase;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.Notes;
import com.zennotor.petvet.models.Pets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class AddNoteFragmentTest extends PetRecordsTestCase {

    @Test
    public void nameAndContentLengthsAreCheckedAndAMendedNoteIsSaved() throws Exception {
        Pets pet = newPet(unique("Dog"));
        // The later Notes queries filter by this pet, so the note must be saved against it.
        setCurrentPet(pet);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNote.class).putExtra("START_FOR", "NEW_NOTE");
        AddNote add = Robolectric.buildActivity(AddNote.class, intent).setup().get();
        EditText name = (EditText) add.findViewById(R.id.noteNameTv);
        EditText content = (EditText) add.findViewById(R.id.noteContentTV);
        // "Evening walk routines" has 21 characters, one more than the 20 allowed.
        name.setText("Evening walk routines");
        // A char array of 201 NULs, each replaced with 'w', gives 201 characters, one over 200.
        content.setText(new String(new char[201]).replace("\0", "w"));
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Idling the main looper runs any posted work before the errors are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Max 20 characters.", String.valueOf(name.getError()));
        assertEquals("Max 200 characters.", String.valueOf(content.getError()));
        // A screen that is not finishing shows the save was refused.
        assertFalse(add.isFinishing());
        assertEquals(0, ParseQuery.getQuery(Notes.class).whereEqualTo("pet", pet).count());

        // Mended, given a picture and saved.
        name.setText("Evening walk");
        content.setText("Thirty minutes");
        // The image button starts the picker, and pickPicture answers it.
        add.findViewById(R.id.addImageBtn).performClick();
        pickPicture(add);
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving finishes the screen only after the note is stored, so the test waits for that.
        await(add::isFinishing);
        assertNotNull(ParseQuery.getQuery(Notes.class).whereEqualTo("pet", pet).getFirst().getAttachment());
    }
}
