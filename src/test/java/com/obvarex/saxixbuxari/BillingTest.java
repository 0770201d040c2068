/*
 * Checks how MainActivity reacts to billing answers, the donation reminder and the Friday dialog.
 * Tests call the inventory listener and purchase callback directly, or relaunch the activity after
 * editing its preferences. All launches in one test share the application's preferences, so each
 * launch sees what the previous one stored.
 */
package com.obvarex.saxixbuxari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.obvarex.saxixbuxari.util.IabResult;
import com.obvarex.saxixbuxari.util.Inventory;
import com.obvarex.saxixbuxari.util.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

public class BillingTest extends AppTest {

    /**
     * 3 × 24 × 60 × 60 × 1000 = 259200000 ms.
     */
    private static final long THREE_DAYS = 3 * 24 * 60 * 60 * 1000L;
    /**
     * A result with response 0, which these tests treat as success.
     */
    private static final IabResult OK = new IabResult(0, "OK");

    /** MainActivity before the billing stand-in has answered, so that the test answers instead. */
    private static MainActivity created() {
        // Only create runs, so nothing posted to the looper has run yet and the loading dialog is
        // still up when the test answers.
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).create().get();
    }

    private static String sku() {
        return RuntimeEnvironment.getApplication().getString(R.string.SKU_ADS);
    }

    @Test
    public void paidInventoryHidesTheAdAndTheRemoveAdsItem() {
        MainActivity activity = created();
        activity.mGotInventoryListener.onQueryInventoryFinished(OK, new Inventory(sku()));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertFalse(navigation.getMenu().findItem(R.id.adsremove).isVisible());
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void inventoryFailureHidesTheAdOnlyForMinus1003() {
        // Response -1003 hides the ad just as an owned SKU does, while response 6 leaves the ad
        // text in place. Both close the loading dialog.
        MainActivity badSignature = created();
        badSignature.mGotInventoryListener.onQueryInventoryFinished(new IabResult(-1003, "signature"), null);
        assertEquals(View.GONE, badSignature.findViewById(R.id.adView).getVisibility());
        assertFalse(badSignature.dialog.isShowing());

        MainActivity otherFailure = created();
        otherFailure.mGotInventoryListener.onQueryInventoryFinished(new IabResult(6, "error"), null);
        assertEquals("Реклама", ((TextView) otherFailure.findViewById(R.id.adView)).getText().toString());
        assertFalse(otherFailure.dialog.isShowing());
    }

    @Test
    public void purchaseAnswerShowsAToast() {
        MainActivity activity = launch();
        // With no billing service in the test, the remove-ads drawer item ends in the
        // purchase-unavailable toast. A successful purchase answer for the ads SKU then shows the
        // thanks toast and hides the ad.
        drawer(activity, R.id.adsremove);
        idleFor(Duration.ZERO);
        assertEquals("Покупки недоступны на этом устройстве", ShadowToast.getTextOfLatestToast());

        activity.onIabPurchaseFinished(OK, new Purchase(sku()));
        assertEquals("Рекламы Убраны, Джазакаллаху Хайран!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void donationReminderWaitsThreeDaysAndStopsForGoodAfterEitherButton() {
        launch();
        SharedPreferences reminder = RuntimeEnvironment.getApplication()
                .getSharedPreferences("DonationReminderPrefs", Context.MODE_PRIVATE);
        assertNull(alertAfterLaunch());
        // The first launch stored its start time, and no reminder showed.
        long firstUnpaid = reminder.getLong("FirstLaunchDate", -1);

        for (int button : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            // A start time one minute short of three days ago (firstUnpaid − 259200000 + 60000)
            // shows nothing, while exactly three days shows the reminder. After either button, the
            // next launch shows none. DontRemind is reset so that the second button can be tried.
            reminder.edit().putLong("FirstLaunchDate", firstUnpaid - THREE_DAYS + 60000).putBoolean("DontRemind", false).commit();
            assertNull(alertAfterLaunch());
            reminder.edit().putLong("FirstLaunchDate", firstUnpaid - THREE_DAYS).commit();
            alertAfterLaunch().getButton(button).performClick();
            assertNull(alertAfterLaunch());
        }
        // Runs what the last, positive click posted, which the test expects to end in the same
        // toast as a purchase attempt.
        idleFor(Duration.ZERO);
        assertEquals("Покупки недоступны на этом устройстве", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call starts a fresh MainActivity and runs two seconds of looper time, so a delayed
     * dialog has shown before shownAlert looks.
     */
    private static AlertDialog alertAfterLaunch() {
        launch();
        idleFor(Duration.ofSeconds(2));
        return shownAlert();
    }

    @Test
    public void fridayDialogShowsFromThreeOnceADay() {
        // At Friday 01:00 the launch shows nothing, and after two idled hours the dialog is
        // expected. Neutral closes it. A relaunch with two more hours shows none, and neither does
        // Saturday. After AppPreferences is cleared, a Friday 10:00 launch shows the dialog again.
        pretend(Calendar.FRIDAY, 1);
        launch();
        assertNull(shownAlert());
        idleFor(Duration.ofHours(2));
        shownAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        assertNull(alertAfterLaunch());
        idleFor(Duration.ofHours(2));
        assertNull(shownAlert());

        pretend(Calendar.SATURDAY, 10);
        assertNull(alertAfterLaunch());
        pretend(Calendar.FRIDAY, 10);
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        assertNotNull(alertAfterLaunch());
    }
}
