/*
 * Drives MainActivity through its toolbar menu, drawer and WebView callbacks: progress bar, back
 * handling, saved place and history, find in page, text zoom, background colour, store and share
 * links, and the exit dialogs. Where Robolectric lacks a part, the tests supply it. They use a
 * proxy request, a recording proxy for the web engine, a registered browser, and a security
 * manager that turns System.exit into an exception.
 */
package com.obvarex.saxixbuxari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    @Test
    public void pageLoadsShowAndHideTheProgressBar() {
        // Page start shows the bar and page finish hides it. An error for a request that is not
        // the main frame also hides it.
        MainActivity activity = launch();
        View progress = activity.findViewById(R.id.progressBar);
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, BOOK, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        pageLoaded(activity, BOOK);
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, BOOK, null);
        // Every method of this proxy answers false, so isForMainFrame reports a sub-resource. The
        // error is null because only the bar is checked.
        WebResourceRequest subResource = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, subResource, null);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInThePageThenFinishes() {
        // canGoBack is forced true, and the drawer opens without animation so that the first back
        // press has something to close.
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ShadowWebView page = shadowOf(activity.webView);
        page.setCanGoBack(true);
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // The drawer closes with an animation, so its frames must run before isDrawerOpen turns
        // false. That press calls no goBack.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, page.getGoBackInvocations());

        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        // Once the page has no history left, the next back finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarBackGoesBackInThePageThenFinishes() {
        // The toolbar back item follows the same order without a drawer: goBack while the page can
        // go back, and finish once it cannot.
        MainActivity activity = launch();
        shadowOf(activity.webView).setCanGoBack(true);
        menu(activity, R.id.back_button);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        menu(activity, R.id.back_button);
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs 50 frames of 20 ms, one second in all, calling computeScroll each frame so the drawer's
     * drag moves on to its end position.
     */
    private static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 50; frame++) {
            idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void lastPlaceReloadsThePageAndScrollsBackOnceItFinishes() {
        MainActivity activity = launch();
        // With nothing marked, last place loads the book itself and shows no waiting dialog.
        menu(activity, R.id.posledneemesto);
        assertFalse(activity.dialog.isShowing());
        assertEquals(BOOK, shadowOf(activity.webView).getLastLoadedUrl());

        activity.webView.loadUrl(CHAPTER);
        activity.webView.scrollTo(4, 300);
        // Marks CHAPTER at scroll (4, 300) and then moves away, so the next launch must restore
        // the place from storage rather than from this WebView.
        menu(activity, R.id.otmetitzdes);
        activity.webView.loadUrl(BOOK);
        activity.webView.scrollTo(0, 0);

        MainActivity later = launch();
        menu(later, R.id.posledneemesto);
        assertEquals(CHAPTER, shadowOf(later.webView).getLastLoadedUrl());
        assertTrue(later.dialog.isShowing());
        // Right at onPageFinished the scroll is still 0. One second later it is (4, 300) and the
        // dialog is gone.
        pageLoaded(later, CHAPTER);
        assertEquals(0, later.webView.getScrollY());
        idleFor(Duration.ofSeconds(1));
        assertEquals(4, later.webView.getScrollX());
        assertEquals(300, later.webView.getScrollY());
        assertFalse(later.dialog.isShowing());
    }

    @Test
    public void historySurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        // Marking CHAPTER and then opening last place adds the book and the chapter to history.
        // The test expects the state saved after recreate to hold them under "lu" in that order.
        controller.get().webView.loadUrl(CHAPTER);
        menu(controller.get(), R.id.otmetitzdes);
        menu(controller.get(), R.id.posledneemesto);

        controller.recreate();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertEquals(Arrays.asList(BOOK, CHAPTER), saved.getStringArrayList("lu"));
    }

    @Test
    public void searchBarFindsStepsAndCloses() throws Exception {
        MainActivity activity = launch();
        View bar = activity.findViewById(R.id.layoutId);
        assertEquals(View.GONE, bar.getVisibility());
        // The search item toggles the bar between gone and visible, and it is left open for the
        // search that follows.
        menu(activity, R.id.action_search);
        assertEquals(View.VISIBLE, bar.getVisibility());
        menu(activity, R.id.action_search);
        assertEquals(View.GONE, bar.getVisibility());
        menu(activity, R.id.action_search);

        // The provider must be replaced before the first search so that every find call is
        // recorded.
        List<String> engine = recordEngine(activity.webView);
        EditText findBox = activity.findViewById(R.id.findBox);
        findBox.setText("раздел");
        // Enter in the box and the search button both call findAllAsync with the box text. Next
        // and previous call findNext with true and false, and close clears the matches and hides
        // the bar.
        findBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.findViewById(R.id.searchButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.previousButton).performClick();
        activity.findViewById(R.id.closeButton).performClick();

        assertEquals(Arrays.asList("findAllAsync[раздел]", "findAllAsync[раздел]", "findNext[true]", "findNext[false]",
                "clearMatches"), engine);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Robolectric's WebView has no engine behind it: this records what the page is asked to do. */
    private static List<String> recordEngine(WebView view) throws Exception {
        // mProvider is the WebView's private delegate. The proxy records names matching find.* or
        // clearMatches, adding the arguments when there are any. It forwards every call to the old
        // provider so the view keeps working, and the returned list fills as calls arrive.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object engine = field.get(view);
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        List<String> calls = new ArrayList<String>();
        field.set(view, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().matches("find.*|clearMatches")) {
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            }
            return method.invoke(engine, args);
        }));
        return calls;
    }

    @Test
    public void textSizeStepsByTen() {
        MainActivity activity = launch();
        menu(activity, R.id.increasefont);
        // Zoom starts at 100: one increase gives 110 and two decreases give 90, a step of 10 each
        // time.
        assertEquals(110, activity.webView.getSettings().getTextZoom());
        menu(activity, R.id.decreasefont);
        menu(activity, R.id.decreasefont);
        assertEquals(90, activity.webView.getSettings().getTextZoom());
    }

    @Test
    public void backgroundColourPaintsPageAndSearchBarAndIsKept() {
        int sand = Color.parseColor("#CEC79C");
        MainActivity activity = launch();
        menu(activity, R.id.pesocniy);
        // The colour goes to the WebView and the search bar. A new launch reads it back, so it is
        // stored rather than held only in the activity.
        assertEquals(sand, shadowOf(activity.webView).getBackgroundColor());
        assertEquals(sand, ((ColorDrawable) activity.findViewById(R.id.layoutId).getBackground()).getColor());

        MainActivity restarted = launch();
        assertEquals(sand, shadowOf(restarted.webView).getBackgroundColor());
        menu(restarted, R.id.action_search);
        assertEquals(sand, ((ColorDrawable) restarted.findViewById(R.id.layoutId).getBackground()).getColor());
    }

    @Test
    public void mainPageLoadsTheBookAgain() {
        MainActivity activity = launch();
        activity.webView.loadUrl(CHAPTER);
        // The esassehife drawer item loads BOOK over the chapter that is showing.
        drawer(activity, R.id.esassehife);
        assertEquals(BOOK, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void storeLinksOpenTheStoreOrItsWebPage() {
        String details = "details?id=com.obvarex.saxixbuxari";
        MainActivity activity = launch();
        // rate_us opens the store details link for this package and other_app the developer page.
        // share_app opens a chooser whose shared text is the web address.
        menu(activity, R.id.rate_us);
        assertEquals("market://" + details, nextStarted().getDataString());
        drawer(activity, R.id.other_app);
        assertEquals("market://developer?id=Sample+Studio", nextStarted().getDataString());
        drawer(activity, R.id.share_app);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/" + details, share.getStringExtra(Intent.EXTRA_TEXT));

        // With no store app, only a browser handles the link.
        String webPage = "https://play.google.com/store/apps/" + details;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the https page resolves, to the registered browser. checkActivities(true) makes
        // starting an intent with no handler fail, so the store link cannot start and the test
        // expects the web address instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        drawer(activity, R.id.obnovitprilojeniye);
        assertEquals(webPage, nextStarted().getDataString());
    }

    @Test
    public void exitDialogCancelsSavesThePlaceOrQuits() {
        MainActivity activity = launch();
        menu(activity, R.id.webapp_exit);
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog.
        exit.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(exit.isShowing());

        // checkPermission allows every permission so the run goes on, while checkExit throws
        // ExitStopped, so System.exit raises it instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitStopped();
            }
        });
        try {
            activity.webView.loadUrl(CHAPTER);
            activity.webView.scrollTo(0, 250);
            drawer(activity, R.id.nav_exit);
            // batal stores the URL as "lu" and the scroll as "y" through Remember at once. The
            // exit follows within 100 ms of looper time.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_batal).performClick();
            assertEquals(CHAPTER, Remember.getString("lu", null));
            assertEquals(250, Remember.getInt("y", 0));
            assertThrows(ExitStopped.class, () -> idleFor(Duration.ofMillis(100)));
            assertTrue(activity.isFinishing());

            MainActivity other = launch();
            menu(other, R.id.webapp_exit);
            // The toolbar exit dialog's OK button exits during the click itself.
            assertThrows(ExitStopped.class, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick());
            assertTrue(other.isFinishing());
        } finally {
            // Removed in finally, so later tests run without this manager even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
    }

    /** Stops quitApp's System.exit, which would end the test run. */
    private static class ExitStopped extends SecurityException {
    }
}
