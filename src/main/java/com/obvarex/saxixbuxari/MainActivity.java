/*
 * Hosts a WebView reader for bundled HTML pages and adds navigation, in-page search, bookmarks,
 * background colors, a banner ad and an in-app purchase that removes it. onCreate loads the home
 * page, shows a blocking loading dialog and starts billing setup; a successful setup queries
 * inventory through mGotInventoryListener, which either hides the banner or loads it and may
 * schedule the Friday and donation dialogs, and those paths dismiss the loading dialog. The
 * WebViewClient tracks current_page_url and applies pending scroll restores after a page finishes,
 * using flags set by goToBookmark or by intent extras. The isAsyncInProgress flag allows only one
 * billing operation at a time, while scroll positions, bookmarks, colors and reminder state
 * persist in shared preferences or Remember.
 */
package com.obvarex.saxixbuxari;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obvarex.saxixbuxari.util.IabHelper;
import com.obvarex.saxixbuxari.util.IabResult;
import com.obvarex.saxixbuxari.util.Inventory;
import com.obvarex.saxixbuxari.util.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Shared by every handler; startwebview and onCreate both assign it from R.id.webView, and the
     * color menu items reassign the same view again.
     */
    WebView webView;
    private RelativeLayout container;
    private Button nextButton, previousButton, closeButton, searchButton;
    private ProgressBar progressBar;
    private EditText findBox;
    AlertDialog dialog;

    /**
     * Visited URLs kept across recreation through onSaveInstanceState; onCreate seeds it with
     * current_page_url when nothing was restored, and goToBookmark rebuilds it as the current page
     * followed by the bookmarked URL.
     */
    private ArrayList<String> history;
    /**
     * Starts as the bundled home page, may be replaced by the "url" intent extra, and is
     * overwritten by onPageStarted on every load, so the bookmark dialog saves the page actually
     * shown.
     */
    String current_page_url = "file:///android_asset/web/saxixbuxari.html";
    /**
     * Used both as the saved-instance key for history and as the Remember key for the last-read
     * URL; the two stores are separate, so the shared name does not collide.
     */
    private final String LAST_URL = "lu";
    private final String SCROLL_X = "x";
    private final String SCROLL_Y = "y";
    public static final String PREFERENCES = "PREFERENCES_NAME";
    public static final String WEB_LINKS = "links";
    public static final String WEB_TITLE = "title";
    /**
     * One-second wait used before scroll restores after a page finishes and before the donation
     * reminder check and its dialog.
     */
    private static final long DELAY_TIME = 1000;
    private SharedPreferences.Editor sharedPrefEditor;
    private Handler handler = new Handler();
    private Runnable alertRunnable;
    /**
     * Preference file holding the first-launch timestamp and the flag that stops the donation
     * reminder once either of its buttons is pressed.
     */
    private static final String PREFS_NAME = "DonationReminderPrefs";
    private static final String KEY_FIRST_LAUNCH_DATE = "FirstLaunchDate";
    private static final String KEY_DONT_REMIND = "DontRemind";
    /**
     * Key in the default preferences for the chosen background color, stored as an ARGB int.
     */
    private static final String SELECTED_ITEM = "SelectedItem";
    private SharedPreferences prefs;

    private boolean needScrollToBookmark = false;
    /**
     * catFile and scrollY hold a page and vertical offset, taken either from intent extras or from
     * the bookmark just saved in the bookmark dialog.
     */
    String catFile;
    int scrollY = 0;
    private boolean scrollToBookmark = false;

    EditText bookmarkTitle;
    /**
     * Request code passed to launchPurchaseFlow; the helper recognises the purchase result by it
     * when onActivityResult forwards results.
     */
    private final Integer requestCode = 11;
    /**
     * Null until the inventory query succeeds or hideAd runs; hideAd sets it to true in every
     * case.
     */
    private Boolean isPurchased;
    /**
     * Guards billing: refreshInventory and launchPurchase refuse to start while it is true, and
     * each completion callback clears it.
     */
    private boolean isAsyncInProgress = false;
    private IabHelper mHelper;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Loads the home page into the WebView before its client and settings exist; the WebView
        // is loaded again below once configured, so this first load is superseded.
        startwebview();

        // Blocking dialog that stays up until the inventory callback loads or hides the ad;
        // createAd, hideAd and the purchased branch each dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // if you want user to wait for some process to finish,
        builder.setView(R.layout.layout_loading);
        dialog = builder.create();
        dialog.show();

        // The helper is built with the public key from resources and is released in onDestroy.
        mHelper = new IabHelper(this, getResources().getString(R.string.base64PublicKey));
        mHelper.enableDebugLogging(true, "SaxixBuxari");

        // Setup is asynchronous; only on success does refreshInventory start the inventory query,
        // and on failure the result is just logged.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e("IAB", "Problem setting up in-app billing: " + result);
                } else {
                    refreshInventory();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (Build.VERSION.SDK_INT < 34) { // Android 14 (API level 34)
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#2d2d2d"));
        } else {
            Window window = getWindow();

            // Позволяет контенту отрисовываться за системными панелями
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // Устанавливает цвет статус-бара
            window.setStatusBarColor(Color.parseColor("#2d2d2d"));

            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());

            // Устанавливает цвет иконок статус-бара (true для тёмных иконок, false для светлых)
            insetsController.setAppearanceLightStatusBars(false);
        }

        // Any extras at all, not only "url", replace the start page, and the same check below also
        // triggers a scroll restore from catFile and scrollY.
        if (getIntent().getExtras() != null) {
            current_page_url = getIntent().getStringExtra("url");
        }

        webView = findViewById(R.id.webView);
        // The client and settings must be installed before the loadUrl below, so that
        // onPageStarted and onPageFinished observe that load.
        initWebView();

        if (savedInstanceState != null) {
            history = savedInstanceState.getStringArrayList(LAST_URL);
        }

        // After recreation the saved history is reused; otherwise, or when it was saved empty,
        // history starts with only the current page.
        if (history == null || history.isEmpty()) {
            history = new ArrayList<String>();
            history.add(current_page_url);
        }

        webView.loadUrl(current_page_url);
        // Remember is initialised with the package name here, before any bookmark method reads or
        // writes it.
        Remember.init(this, this.getPackageName());

        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner drawable; onPageStarted shows the bar and onPageFinished or
        // onReceivedError hides it.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#383737"), PorterDuff.Mode.SRC_IN);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's navigation button to the drawer, and syncState sets its
        // icon to match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Extras carry a bookmark opened from elsewhere: catFile is loaded after current_page_url,
        // and the flag makes the next onPageFinished scroll to scrollY after DELAY_TIME.
        if (getIntent().getExtras() != null) {
            scrollToBookmark = true;
            catFile = getIntent().getStringExtra("catFile");
            scrollY = getIntent().getIntExtra("scrollY", 0);

            webView.loadUrl(catFile);
            Log.e("[GetExtra]", " | catfile: " + catFile + " | Scroll: " + scrollY + " | CurrentUrl: " + current_page_url);
        }

        nextButton = findViewById(R.id.nextButton);
        closeButton = findViewById(R.id.closeButton);
        searchButton = findViewById(R.id.searchButton);
        previousButton = findViewById(R.id.previousButton);
        findBox = findViewById(R.id.findBox);

        findBox.setSingleLine(true);

        // On key down of Enter the box searches the page for its text, tries to switch on the find
        // state through reflection and hides the keyboard; returning false lets the event continue
        // to other handlers.
        findBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            webView.findAllAsync(findBox.getText().toString());

                            try {
                                // Looks up a WebView method named setFindIsUp among its declared
                                // methods and calls it with true when found; if none matches
                                // nothing is called, and any reflection error is ignored.
                                Method[] methods = WebView.class.getDeclaredMethods();
                                for (Method method : methods) {
                                    if (method.getName().equals("setFindIsUp")) {
                                        method.setAccessible(true);
                                        method.invoke(webView, true);
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            } finally {
                                // Runs whether or not the reflection succeeded, so the keyboard
                                // closes after every Enter search.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (getCurrentFocus() != null) {
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                            return false;
                    }
                }
                return false;
            }
        });

        // All four find-bar buttons share this activity's onClick, which tells them apart by
        // reference.
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // Back closes an open drawer first, then steps back in the WebView's own history, and
        // finishes the activity only when there is nothing left to go back to.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }
    /**
     * Releases the billing helper and clears the field after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    /**
     * Gives the billing helper first claim on every result; only results it does not handle reach
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Callback for when a purchase is finished
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // The async flag is cleared first, so a new billing operation can start whether or not
        // this purchase succeeded.
        endAsyncOperation();
        // Failures show the helper's message as a toast; a success for any SKU other than SKU_ADS
        // is ignored.
        if (result.isFailure()) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (purchase.getSku().equals(getResources().getString(R.string.SKU_ADS))) {
            Toast.makeText(this, "Рекламы Убраны, Джазакаллаху Хайран!", Toast.LENGTH_SHORT).show();
            hideAd();
        }
    }

    /**
     * Starts the inventory query that drives the ad and reminder decisions; while another billing
     * operation runs the request is logged and dropped.
     */
    private void refreshInventory() {
        if (isAsyncInProgress) {
            Log.e("IAB", "Async operation in progress, cannot refresh inventory");
            return;
        }
        startAsyncOperation();
        mHelper.queryInventoryAsync(false, mGotInventoryListener);
    }

    /**
     * Starts the purchase of SKU_ADS, whose result arrives in onIabPurchaseFinished; like
     * refreshInventory it is dropped while another operation is running.
     */
    private void launchPurchase() {
        if (isAsyncInProgress) {
            Log.e("IAB", "Async operation in progress, cannot launch purchase");
            return;
        }
        startAsyncOperation();
        mHelper.launchPurchaseFlow(this, getResources().getString(R.string.SKU_ADS),
                requestCode, this);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    {
        // Instance initializer: it runs when the activity object is constructed, so the listener
        // already exists when onCreate's setup callback hands it to queryInventoryAsync.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                endAsyncOperation();

                // A failed query with response -1003 hides the ad and any other failure loads it;
                // those methods also dismiss the loading dialog.
                if (result.isFailure()) {
                    // Handle failure to query inventory
                    if (result.getResponse() == -1003) {
                        hideAd();
                    } else {
                        createAd();
                    }
                } else {
                    // A successful query decides everything from whether SKU_ADS is owned.
                    isPurchased = inventory.hasPurchase(getResources().getString(R.string.SKU_ADS));

                    if (isPurchased) {
                        hideAd();

                        // Скрыть вторую кнопку в меню
                        NavigationView navigationView = findViewById(R.id.nav_view);
                        // The menu item is chosen by position 1, so reordering the navigation menu
                        // changes which item gets hidden.
                        MenuItem adsRemoveMenuItem = navigationView.getMenu().getItem(1);
                        adsRemoveMenuItem.setVisible(false);
                        // Hide the loading dialog once the inventory is queried
                        dialog.dismiss();
                    } else {
                        // After DELAY_TIME, the first run records the first-launch time; later
                        // runs show the donation reminder once three days have passed since then
                        // and the user has not yet answered it.
                        new Handler().postDelayed(() -> {
                            SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            long firstLaunchDate = preferences.getLong(KEY_FIRST_LAUNCH_DATE, -1);
                            boolean dontRemind = preferences.getBoolean(KEY_DONT_REMIND, false);

                            if (firstLaunchDate == -1) {
                                firstLaunchDate = System.currentTimeMillis();
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putLong(KEY_FIRST_LAUNCH_DATE, firstLaunchDate);
                                editor.apply();
                            }

                            long currentTime = System.currentTimeMillis();

                            // Example: a first launch at time T stores T; a run at T plus two days
                            // is below the threshold and shows nothing, while a run at T plus
                            // three days qualifies. The product 3*24*60*60*1000 is 259,200,000,
                            // which fits in an int.
                            if ((currentTime - firstLaunchDate >= 3 * 24 * 60 * 60 * 1000) && !dontRemind) {
                                // Instead of directly showing the dialog, use handler.postDelayed
                                new Handler().postDelayed(() -> {
                                    // A second DELAY_TIME wait comes first, and the activity state
                                    // is checked because it may have finished during the two
                                    // delays.
                                    if (!isFinishing() && !isDestroyed()) {
                                        showDonationReminder();
                                    }
                                }, DELAY_TIME);
                            }
                        }, DELAY_TIME);

                        // The Friday dialog appears at most once per day of the year: immediately
                        // if 03:00 has already passed, otherwise at that time through
                        // scheduleAlert.
                        if (isFriday() && !hasAlertBeenShownToday()) {
                            long delayUntilAsr = getDelayUntilAsr();
                            if (delayUntilAsr <= 0) {
                                showSupportDialog();
                            } else {
                                scheduleAlert(delayUntilAsr);
                            }
                        }

                        // Unpurchased users always get the banner request, which also dismisses
                        // the loading dialog.
                        createAd();
                    }
                }
            }
        };
    }

    /**
     * startAsyncOperation and endAsyncOperation bracket each billing call: the flag is set before
     * the helper call and cleared in its listener.
     */
    private synchronized void startAsyncOperation() {
        isAsyncInProgress = true;
    }

    private synchronized void endAsyncOperation() {
        isAsyncInProgress = false;
    }
    private boolean isFriday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK constants correspond to Sunday=1, Monday=2, ..., Saturday=7
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
    }
    /**
     * Returns milliseconds from now until 03:00:00 today, or 0 once that moment has passed.
     * Example: at 01:30:00 the result is 5,400,000; at 03:00:01 it is 0. Milliseconds are not
     * reset, so the target keeps the current millisecond field.
     */
    private long getDelayUntilAsr() {
        Calendar now = Calendar.getInstance();
        Calendar asrTime = Calendar.getInstance();
        asrTime.set(Calendar.HOUR_OF_DAY, 3);          // Установите желаемое время аср
        asrTime.set(Calendar.MINUTE, 0);
        asrTime.set(Calendar.SECOND, 0);

        // Если текущее время уже после аср, вернуть 0, так как уведомление уже должно было сработать
        if (now.after(asrTime)) {
            return 0;
        }

        return asrTime.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * Posts the Friday dialog on the activity's shared handler after delay ms and keeps the
     * runnable in alertRunnable; when it runs, the dialog is skipped if the activity is finishing
     * or destroyed.
     */
    private void scheduleAlert(long delay) {
        alertRunnable = new Runnable() {
            @Override
            public void run() {
                // Check if the activity is still in a valid state
                if (!isFinishing() && !isDestroyed()) {
                    showSupportDialog();
                }
            }
        };
        handler.postDelayed(alertRunnable, delay);
    }

    /**
     * Builds a non-cancelable Friday dialog with a custom bold title; the positive button starts
     * the SKU_ADS purchase and the neutral one only closes it.
     */
    private void showSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView title = new TextView(this);
        title.setText("Сегодня Джума!");
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        builder.setCustomTitle(title);

        TextView message = new TextView(this);
        message.setText("Алхамдулиллах, сегодня Джума. Не забудьте делать дуа, отправлять много благословений Пророку, и если этот приложение приносит вам пользу, и вы хотите убрать рекламу навсегда, вы можете поддержать нас здесь. Джазакумуллаху хайран!");
        message.setPadding(20, 20, 20, 20);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.BLACK);
        message.setTextSize(16);
        builder.setView(message);

        builder.setCancelable(false);

        builder.setPositiveButton("ПОДДЕРЖАТЬ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                launchPurchase();

                dialogInterface.dismiss();
            }
        });

        builder.setNeutralButton("НАЗАД", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // Save the day when the alert was shown
        setAlertShownToday();
    }

    /**
     * Compares today's day of year with the stored one; the default 0 never matches because days
     * of year start at 1. Example: shown on day 150, it matches again only on a day numbered 150.
     */
    private boolean hasAlertBeenShownToday() {
        SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        long lastAlertTime = preferences.getLong("lastAlertTime", 0);

        // The stored value is the day of the year
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.DAY_OF_YEAR) == lastAlertTime;
    }

    /**
     * Stores today's day of year, 1 to 366, as a long under lastAlertTime.
     */
    private void setAlertShownToday() {
        SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Calendar today = Calendar.getInstance();
        editor.putLong("lastAlertTime", today.get(Calendar.DAY_OF_YEAR));
        editor.apply();
    }

    /**
     * Same layout as the Friday dialog, but the text comes from resources; both buttons set
     * DontRemind, so the reminder stops after the user answers it once.
     */
    private void showDonationReminder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView title = new TextView(this);
        title.setText(getText(R.string.dialog_info_buy));
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        builder.setCustomTitle(title);

        TextView message = new TextView(this);
        message.setText(R.string.message);
        message.setPadding(20, 20, 20, 20);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.BLACK);
        message.setTextSize(16);
        builder.setView(message);

        builder.setCancelable(false);

        builder.setPositiveButton("ПОДДЕРЖАТЬ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                launchPurchase();

                SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_DONT_REMIND, true);
                editor.apply();

                dialogInterface.dismiss();
            }
        });

        builder.setNeutralButton("НАЗАД", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_DONT_REMIND, true);
                editor.apply();

                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Requests a banner for the ad view and dismisses the loading dialog.
     */
    private void createAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        dialog.dismiss();
    }
    /**
     * Marks ads as purchased and removes the banner on the UI thread by disabling, hiding and
     * destroying the view; the loading dialog is dismissed only when the ad view exists.
     */
    private void hideAd() {
        isPurchased = true;

        final AdView hideAdView = findViewById(R.id.adView);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hideAdView != null) {
                    hideAdView.setEnabled(false);
                    hideAdView.setVisibility(View.GONE);
                    hideAdView.destroy();

                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // History is stored under LAST_URL so onCreate can restore it after the activity is
        // recreated.
        if (history != null) {
            outState.putStringArrayList(LAST_URL, history);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the current scroll offsets and URL in Remember for the last-place menu item; the exit
     * dialog's batal button writes the same data before quitting.
     */
    private void saveBookmark() {
        Remember.putInt(SCROLL_X, webView.getScrollX());
        Remember.putInt(SCROLL_Y, webView.getScrollY());
        Remember.putString(LAST_URL, webView.getUrl());
    }

    /**
     * Does nothing until saveBookmark has stored a URL. Otherwise it shows a loading dialog,
     * resets history to the current page plus the saved URL and loads it; onPageFinished then
     * scrolls to the saved offsets and dismisses the dialog.
     */
    private void goToBookmark() {
        if (!Remember.containsKey(LAST_URL))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // if you want user to wait for some process to finish,
        builder.setView(R.layout.layout_loading);
        // Replacing the field means the delayed scroll runnable dismisses this dialog rather than
        // the one from onCreate.
        dialog = builder.create();
        dialog.show();

        needScrollToBookmark = true;
        String url = Remember.getString(LAST_URL, "");

        history.clear();
        history.add(current_page_url);
        history.add(url);
        webView.loadUrl(url);
        Toast.makeText(this, "Последняя позиция загружен", Toast.LENGTH_LONG).show();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Recorded at the start of every load, including links followed inside the
                // WebView, so bookmarks use the page being loaded.
                current_page_url = url;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
                // There are two separate scroll requests. needScrollToBookmark comes from
                // goToBookmark, restores the saved x and y, and dismisses its loading dialog.
                // scrollToBookmark comes from intent extras and restores only the vertical
                // scrollY. Each is reset here, so it applies to one page load only.
                if (needScrollToBookmark) {
                    needScrollToBookmark = false;

                    // Both restores run DELAY_TIME after the finish callback rather than at once;
                    // saved offsets come from Remember with 0 as the default.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int x = Remember.getInt(SCROLL_X, 0);
                            int y = Remember.getInt(SCROLL_Y, 0);
                            view.scrollTo(x, y);
                            dialog.dismiss();
                        }
                    }, DELAY_TIME);
                } else if (scrollToBookmark) {
                    scrollToBookmark = false;

                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.scrollTo(0, scrollY);
                        }
                    }, DELAY_TIME);
                }

                // Rebuilds the options menu after each load, which calls onCreateOptionsMenu
                // again.
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);

                // Hides the spinner when a load error is reported, in addition to hiding it when a
                // page finishes.
                progressBar.setVisibility(View.GONE);
            }

        });

        // Background uses the saved color, white by default; zoom works by pinch only because the
        // on-screen controls are hidden, and JavaScript is enabled for the bundled pages.
        webView.setBackgroundColor(getSelectedItem());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebChromeClient is set, with no overrides.
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Text zoom is a percentage; each call moves it by 10 points, so the default 100 becomes 90
     * here and 110 in textBigger.
     */
    private void textSmaller() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(webSettings.getTextZoom() - 10);
    }

    private void textBigger() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(webSettings.getTextZoom() + 10);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.getItemId() == R.id.action_bookmark) {
            // Saves one entry per title in the bookmarks preference file as the URL and scroll
            // offset joined by a comma, for example the page URL followed by ,1200; saving another
            // bookmark under the same title replaces the first.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.add_favorito, null);
            builder.setView(view);
            builder.setTitle("Сохранить текущую позицию в Избранном?");
            bookmarkTitle = view.findViewById(R.id.addfavorite);

            builder.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor storeBookmarks = getSharedPreferences("bookmarks", MODE_PRIVATE).edit();

                    catFile = current_page_url;
                    scrollY = webView.getScrollY();

                    storeBookmarks.putString(bookmarkTitle.getText().toString(), catFile + "," + scrollY);
                    // commit writes synchronously, before the toast confirms the save.
                    storeBookmarks.commit();

                    Log.e("[Bookmark ID]", "MATCHED: " + catFile + " | Scroll: " + scrollY);
                    Toast.makeText(MainActivity.this, "Сохранено", Toast.LENGTH_SHORT).show();
                }
            });

            builder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        }

        if (item.getItemId() == R.id.izbrannie) {
            Intent intent = new Intent(MainActivity.this, BookmarksActivity.class);
            startActivity(intent);
            return true;
        }

        // Unlike the other items this branch does not return, so after going back the remaining
        // checks run and the superclass result is returned.
        if (item.getItemId() == R.id.back_button) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }

        // otmetitzdes and posledneemesto save and restore the Remember bookmark through
        // saveBookmark and goToBookmark.
        if (item.getItemId() == R.id.otmetitzdes) {
            saveBookmark();
            Toast.makeText(this, "Сохранено", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (item.getItemId() == R.id.posledneemesto) {
            goToBookmark();
            return true;
        }

        if (item.getItemId() == R.id.action_search) {
            search();
            return true;
        }

        if (item.getItemId() == R.id.notesaves) {
            startActivity(new Intent(MainActivity.this, NoteActivity.class));
            return true;
        }

        if (item.getItemId() == R.id.increasefont) {
            textBigger();
            return true;
        }

        if (item.getItemId() == R.id.decreasefont) {
            textSmaller();
            return true;
        }

        if (item.getItemId() == R.id.rate_us) {
            rateApp();
            return true;
        }

        // Each color item paints the find-bar container and the WebView and persists the color, so
        // initWebView and search apply it again after a restart.
        if (item.getItemId() == R.id.defaultcolor) {
            webView = findViewById(R.id.webView);
            container = findViewById(R.id.layoutId);
            container.setBackgroundColor(Color.WHITE);
            webView.setBackgroundColor(Color.WHITE);

            saveSelectedItem(Color.WHITE);

            return true;
        }

        if (item.getItemId() == R.id.greybackground) {
            webView = findViewById(R.id.webView);
            container = findViewById(R.id.layoutId);
            container.setBackgroundColor(Color.GRAY);
            webView.setBackgroundColor(Color.GRAY);

            saveSelectedItem(Color.GRAY);

            return true;
        }

        if (item.getItemId() == R.id.svetloseriy) {
            webView = findViewById(R.id.webView);
            container = findViewById(R.id.layoutId);
            container.setBackgroundColor(Color.LTGRAY);
            webView.setBackgroundColor(Color.LTGRAY);

            saveSelectedItem(Color.LTGRAY);

            return true;
        }

        if (item.getItemId() == R.id.svetolrozoviy) {
            webView = findViewById(R.id.webView);
            container = findViewById(R.id.layoutId);
            container.setBackgroundColor(Color.parseColor("#F1D5EE"));
            webView.setBackgroundColor(Color.parseColor("#F1D5EE"));

            saveSelectedItem(Color.parseColor("#F1D5EE"));

            return true;
        }

        if (item.getItemId() == R.id.pesocniy) {
            webView = findViewById(R.id.webView);
            container = findViewById(R.id.layoutId);
            container.setBackgroundColor(Color.parseColor("#CEC79C"));
            webView.setBackgroundColor(Color.parseColor("#CEC79C"));

            saveSelectedItem(Color.parseColor("#CEC79C"));

            return true;
        }

        // Opens the exit dialog, then falls through to the superclass result.
        if (item.getItemId() == R.id.webapp_exit) {
            exit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a three-button exit dialog: ok quits at once, batal saves the reading position with
     * saveBookmark and quits 100 ms later, and cancel only closes the dialog.
     */
    public void exit() {
        final Dialog mydialog = new Dialog(this);
        mydialog.setContentView(R.layout.custom_dialog);
        TextView title = mydialog.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            title.setTextColor(Color.parseColor("#01a5ae"));
            title.setTextSize(20);
        }
        mydialog.setTitle(R.string.dialog_title);
        mydialog.setCancelable(true);
        mydialog.setContentView(R.layout.custom_dialog);
        Button ok = mydialog.findViewById(R.id.dialog_ok);
        Button cancel = mydialog.findViewById(R.id.dialog_cancel);
        Button batal = mydialog.findViewById(R.id.dialog_batal);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitApp();
            }
        });

        batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBookmark();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quitApp();
                    }
                }, 100);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mydialog.dismiss();
            }
        });

        mydialog.show();
    }

    /**
     * Reads the saved background color from the default preferences, creating the prefs reference
     * on first use; white when nothing is stored.
     */
    private int getSelectedItem() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return prefs.getInt(SELECTED_ITEM, Color.WHITE);
    }

    /**
     * commit makes the write synchronous, so the color is stored before the menu handler returns.
     */
    private void saveSelectedItem(int color) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        sharedPrefEditor = prefs.edit();
        sharedPrefEditor.putInt(SELECTED_ITEM, color);
        sharedPrefEditor.commit();
    }

    /**
     * Tries the store app through a market: URI and, when no activity can handle it, opens the
     * store's web page instead.
     */
    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Same fallback as rateApp, opening the app's store page through an identical intent builder.
     */
    public void updateApp() {
        try {
            Intent rateIntent = updateAppUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = updateAppUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent updateAppUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Every branch ends by closing the drawer and returning true, which marks the tapped item as
     * selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Reloads the bundled home page in the existing WebView.
        if (id == R.id.esassehife) {
            webView.loadUrl("file:///android_asset/web/saxixbuxari.html");
        } else if (id == R.id.adsremove) {
            launchPurchase();
        } else if (id == R.id.savetonote) {
            startActivity(new Intent(MainActivity.this, MainNoteActivity.class));

        } else if (id == R.id.nav_bookmark) {
            // Unchecks the item at position 1 by index before opening the bookmarks screen.
            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.getItem(1);
            menuItem.setChecked(false);

            startActivity(new Intent(MainActivity.this, BookmarksActivity.class));
        } else if (id == R.id.share_app) {
            // Shares a plain-text store link through the system chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.obvarex.saxixbuxari");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Поделиться приложением используя..."));

        } else if (id == R.id.other_app) {
            // Opens the developer's store listing, falling back to the web page when no app
            // handles market: links.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
            }
        } else if (id == R.id.obnovitprilojeniye) {
            updateApp();

        } else if (id == R.id.nav_exit) {
            exit();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * finishAffinity closes the activities of this task, and System.exit then ends the process.
     */
    public void quitApp() {
        finishAffinity();
        System.exit(0);
    }

    /**
     * Toggles the find bar and repaints it with the saved color; it also sets the container field
     * that onClick's close button hides.
     */
    public void search() {

        container = findViewById(R.id.layoutId);
        container.setBackgroundColor(getSelectedItem());

        if (container.getVisibility() == View.GONE) {
            container.setVisibility(View.VISIBLE);
        } else if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity: next and previous step through matches of the last
        // findAllAsync, search reruns it with the box text, and close hides the bar and clears
        // highlights.
        if (v == nextButton) {
            webView.findNext(true);
        } else if (v == searchButton) {
            webView.findAllAsync(findBox.getText().toString());
        } else if (v == previousButton) {
            webView.findNext(false);
        } else if (v == closeButton) {
            container.setVisibility(View.GONE);
            webView.clearMatches();
        }
    }

    /**
     * Looks up the WebView and loads the home page; onCreate calls it right after setContentView,
     * before the client and settings are installed.
     */
    public void startwebview() {
        webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/web/saxixbuxari.html");
    }
}
