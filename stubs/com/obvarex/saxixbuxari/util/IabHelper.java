/*
 * Stand-in for Google Play in-app billing, which is not served here and is not rebuilt. It always
 * answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow fails because
 * billing is unavailable. As with the real service, each answer comes later through the main
 * thread's Handler, never inside the call.
 */
package com.obvarex.saxixbuxari.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String debugTag;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugTag = enable ? tag : null;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        answer(result, new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        answer(result, new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Покупки недоступны на этом устройстве");
        answer(result, new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase screen is ever started, so no result is this helper's.
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }

    private void answer(IabResult result, Runnable listenerCall) {
        if (debugTag != null) {
            Log.d(debugTag, result.toString());
        }
        handler.post(listenerCall);
    }
}
