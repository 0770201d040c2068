/*
 * Tests notes through their screens. write opens NoteActivity with a given intent, types text and
 * presses save, and listed reads the rows MainNoteActivity shows. The tests check that rows show
 * first lines, that opening a row and saving edits that note in place, and that new notes get
 * separate keys and keep their order after recreation.
 */
package com.obvarex.saxixbuxari;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotesTest extends AppTest {

    /**
     * The save click commits the text and finishes the note screen, so the preferences hold the
     * text as soon as write returns.
     */
    private static void write(Intent intent, String text) {
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        EditText field = note.findViewById(R.id.noteText);
        field.setText(text);
        note.findViewById(R.id.saveNote).performClick();
    }

    private static List<Object> listed(ActivityController<MainNoteActivity> notes) {
        ListView list = notes.get().findViewById(R.id.noteList);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void noteFromTheMenuIsListedOpenedAndEdited() {
        MainActivity activity = launch();
        // The notesaves toolbar item starts a NoteActivity with no key, so the first save creates
        // note "0".
        menu(activity, R.id.notesaves);
        write(nextStarted(), "Первая строка\nвторая строка");

        drawer(activity, R.id.savetonote);
        ActivityController<MainNoteActivity> notes = Robolectric.buildActivity(MainNoteActivity.class, nextStarted()).setup();
        assertEquals(Arrays.asList("Первая строка"), listed(notes));
        ((ListView) notes.get().findViewById(R.id.noteList)).performItemClick(null, 0, 0);
        Intent open = nextStarted();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        assertEquals("Первая строка\nвторая строка", ((EditText) note.findViewById(R.id.noteText)).getText().toString());
        // The open intent carries key "0", so this save overwrites that note rather than adding a
        // second one.
        write(open, "Исправлено");

        // The list is rebuilt only in onResume, so pause and resume are needed to see the edit,
        // which leaves one row, not two.
        notes.pause().resume();
        assertEquals(Arrays.asList("Исправлено"), listed(notes));
    }

    @Test
    public void newNotesAreKeptApartAndOutliveRecreation() {
        ActivityController<MainNoteActivity> notes = Robolectric.buildActivity(MainNoteActivity.class).setup();
        // Each newNote click starts a NoteActivity with no key, so the notes get keys "0" and "1".
        // Recreation runs onResume again, which lists them in key order.
        for (String text : new String[] {"Один", "Два"}) {
            notes.get().findViewById(R.id.newNote).performClick();
            write(nextStarted(), text);
        }
        notes.recreate();
        assertEquals(Arrays.asList("Один", "Два"), listed(notes));
    }
}
