/*
 * Edits one note held in the "notes" preferences under a string key. An intent carrying NOTE_KEY
 * loads that note's text; without it, the key is chosen only at the first save. Saving writes the
 * text, shows a toast and closes the screen.
 */
package com.obvarex.saxixbuxari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NoteActivity extends AppCompatActivity {

    /** Names the saved note to open; without it a new note is started. */
    public static final String NOTE_KEY = "note";
    public static final String NOTES = "notes";

    private SharedPreferences notes;
    private String key;
    private EditText noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        notes = getSharedPreferences(NOTES, MODE_PRIVATE);
        noteText = findViewById(R.id.noteText);

        key = getIntent().getStringExtra(NOTE_KEY);
        if (key != null) {
            // A key with no stored note opens an empty field.
            noteText.setText(notes.getString(key, ""));
        }

        findViewById(R.id.saveNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with keys "0" and "1" stored, a new note gets "2".
                if (key == null) {
                    // Notes are never deleted, so the count is a key that no note has yet.
                    key = String.valueOf(notes.getAll().size());
                }
                // commit writes synchronously before finish, so MainNoteActivity's onResume
                // already sees the text when it runs.
                notes.edit().putString(key, noteText.getText().toString()).commit();
                Toast.makeText(NoteActivity.this, "Сохранено", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
