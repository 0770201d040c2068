/*
 * Base class for the Robolectric tests. Every test starts on a pretended Wednesday noon, so the
 * Friday dialog stays away unless a test moves the clock with pretend, and the default time zone
 * is put back afterwards. The helpers start MainActivity from the launcher intent, run the main
 * looper and press toolbar or drawer items. They also fetch the next started intent or the showing
 * dialog, and play the WebView's page callbacks.
 */
package com.obvarex.saxixbuxari;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** What the tests share: starting MainActivity as the launcher does, its menus, and the clock. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String BOOK = "file:///android_asset/web/saxixbuxari.html";
    static final String CHAPTER = BOOK + "#глава,2";

    /**
     * Captured when JUnit builds the instance for a test, before notFriday changes the zone, so
     * realClock restores the zone the test found.
     */
    private final TimeZone realZone = TimeZone.getDefault();

    @Before
    public void notFriday() {
        pretend(Calendar.WEDNESDAY, 12);
    }

    @After
    public void realClock() {
        TimeZone.setDefault(realZone);
    }

    /** Calendar reads the real clock, so the default time zone is what moves its "now". */
    static void pretend(int dayOfWeek, int hour) {
        // The zone offset is the gap from now in UTC to the wanted day and hour in the same week,
        // so local time reads the wanted moment. Example: now Monday 09:30 UTC and wanted
        // Wednesday 12:00 give 50.5 hours, which is 181800000 ms and fits the int cast. An earlier
        // day in the week gives a negative offset. Seconds are left as they were.
        Calendar wanted = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = wanted.getTimeInMillis();
        wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "test"));
    }

    static Intent launcherIntent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts MainActivity and lets the billing stand-in answer. */
    static MainActivity launch(Intent intent) {
        // setup runs create, start, resume and visible. Idling for zero then runs whatever those
        // steps posted to the main looper for now.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(Duration.ZERO);
        return activity;
    }

    static MainActivity launch() {
        return launch(launcherIntent());
    }

    static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    static void drawer(MainActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(id, 0);
    }

    static Intent nextStarted() {
        // Removes and returns the oldest started activity intent not yet taken, or null if none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dialog on screen, or null. */
    static AlertDialog shownAlert() {
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        // The cast happens only for a showing dialog, so a dismissed dialog of another type yields
        // null instead of throwing.
        return latest != null && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** Robolectric runs no web engine, so the test plays it: the page starts and finishes. */
    static void pageLoaded(MainActivity activity, String url) {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageStarted(activity.webView, url, null);
        client.onPageFinished(activity.webView, url);
    }
}
