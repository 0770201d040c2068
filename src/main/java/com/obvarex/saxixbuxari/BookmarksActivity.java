/*
 * Lists every saved favourite title and, on a tap, reopens MainActivity at that page and scroll
 * position. It then closes itself, so back does not return to the list. Titles are read once in
 * onCreate, in the order the map from getAll iterates, and nothing sorts them.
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

public class BookmarksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity stores each favourite as title -> "url,scrollY".
        final Map<String, ?> bookmarks = getSharedPreferences("bookmarks", MODE_PRIVATE).getAll();
        // Titles are map keys, so a second favourite with the same title replaces the first. The
        // list position indexes this copy, and the click handler relies on that.
        final ArrayList<String> titles = new ArrayList<String>(bookmarks.keySet());

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = String.valueOf(bookmarks.get(titles.get(position)));
                // The URL may hold commas itself, so the value is split at its last one.
                int comma = value.lastIndexOf(',');
                // Example: CHAPTER saved at scroll 420 is stored as "...#глава,2,420". It splits
                // into the URL "...#глава,2" and the scroll 420. A value with no comma makes
                // lastIndexOf return -1, and substring then throws.
                String url = value.substring(0, comma);

                Intent intent = new Intent(BookmarksActivity.this, MainActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("catFile", url);
                intent.putExtra("scrollY", Integer.parseInt(value.substring(comma + 1)));
                startActivity(intent);
                finish();
            }
        });
        setContentView(list);
    }
}
