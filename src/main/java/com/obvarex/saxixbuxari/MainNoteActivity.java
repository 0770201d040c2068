/*
 * Lists saved notes by their first line. A tap opens NoteActivity on that note by passing its key,
 * and the new-note button opens it blank. onResume rebuilds the list from the "notes" preferences
 * each time the screen returns, so a note saved in NoteActivity appears with no extra call.
 */
package com.obvarex.saxixbuxari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MainNoteActivity extends AppCompatActivity {

    /**
     * Row i of noteList belongs to keys.get(i). onResume refills both together, so they keep the
     * same length and order.
     */
    private final ArrayList<String> keys = new ArrayList<String>();
    private ListView noteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_note);
        noteList = findViewById(R.id.noteList);

        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainNoteActivity.this, NoteActivity.class);
                intent.putExtra(NoteActivity.NOTE_KEY, keys.get(position));
                startActivity(intent);
            }
        });

        findViewById(R.id.newNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainNoteActivity.this, NoteActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keys are the numbers 0, 1, 2, ... in the order the notes were written.
        TreeMap<Integer, String> notes = new TreeMap<Integer, String>();
        // Every key must parse as an integer, or Integer.valueOf throws. Sorting by number puts
        // "10" after "2", where string order would put it first.
        for (Map.Entry<String, ?> note : getSharedPreferences(NoteActivity.NOTES, MODE_PRIVATE).getAll().entrySet()) {
            notes.put(Integer.valueOf(note.getKey()), String.valueOf(note.getValue()));
        }
        keys.clear();
        ArrayList<String> firstLines = new ArrayList<String>();
        for (Map.Entry<Integer, String> note : notes.entrySet()) {
            keys.add(String.valueOf(note.getKey()));
            // A split limit of 2 cuts only at the first newline, so "a\nb\nc" lists "a". A note
            // without a newline lists its whole text, and an empty note lists an empty row.
            firstLines.add(note.getValue().split("\n", 2)[0]);
        }
        // Each new adapter replaces the old one. The click listener from onCreate stays and reads
        // the refilled keys.
        noteList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, firstLines));
    }
}
