/*
 * Covers the favourites round trip: saving the page and scroll through the bookmark dialog,
 * listing the entry in BookmarksActivity, and reopening MainActivity from it at the saved scroll.
 * The second test writes the "bookmarks" preferences directly.
 */
package com.obvarex.saxixbuxari;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class FavouritesTest extends AppTest {

    /**
     * BookmarksActivity sets a bare ListView as its content, so the list is the first child of the
     * content frame.
     */
    private static ListView list(Intent intent) {
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        return (ListView) ((ViewGroup) bookmarks.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void savedFavouriteOpensItsPageAtItsPlace() {
        MainActivity activity = launch();
        pageLoaded(activity, CHAPTER);
        activity.webView.scrollTo(0, 420);
        // The bookmark item asks for a title, and the positive button stores it with the page URL
        // and scroll 420.
        menu(activity, R.id.action_bookmark);
        AlertDialog ask = shownAlert();
        ((EditText) ask.findViewById(R.id.addfavorite)).setText("Глава 2");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(Duration.ZERO);

        menu(activity, R.id.izbrannie);
        ListView favourites = list(nextStarted());
        assertEquals("Глава 2", favourites.getAdapter().getItem(0));
        // A null view still reaches the click listener for row 0.
        favourites.performItemClick(null, 0, 0);

        Intent open = nextStarted();
        assertEquals(CHAPTER, open.getStringExtra("url"));
        assertEquals(CHAPTER, open.getStringExtra("catFile"));
        assertEquals(420, open.getIntExtra("scrollY", 0));
        // Launching with that intent loads the saved URL. About a second after the page finishes,
        // the scroll reaches 420.
        MainActivity there = launch(open);
        assertEquals(CHAPTER, shadowOf(there.webView).getLastLoadedUrl());
        pageLoaded(there, CHAPTER);
        idleFor(Duration.ofSeconds(1));
        assertEquals(420, there.webView.getScrollY());
    }

    @Test
    public void listShowsEveryFavouriteAndOpensEmptyWithoutAny() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class);
        assertEquals(0, list(intent).getCount());
        // Two distinct titles give two rows; a repeated title would replace the earlier value
        // instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("bookmarks", Context.MODE_PRIVATE).edit()
                .putString("Начало", BOOK + ",0").putString("Глава 2", CHAPTER + ",7").commit();
        assertEquals(2, list(intent).getCount());
    }
}
