/*
 * Drives in-app billing through BillingHelper for a caller-supplied set of item ids. The
 * constructor validates its inputs, creates the helper with the key and starts setup
 * asynchronously. On success it registers a purchases-updated receiver and queries inventory; the
 * inventory listener marks verified items true in the caller's map and reports the map.
 * launchPurchaseFlow starts a purchase whose result must be passed back through
 * handleActivityResult, and dispose unregisters the receiver and releases the helper. A null
 * helper, after failed construction or after dispose, turns each entry point into a no-op, and all
 * errors reach BillingListener.onBillingError as text.
 */
package com.fennevan.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.fennevan.lib.billing.util.BillingHelper;
import com.fennevan.lib.billing.util.BillingInventory;
import com.fennevan.lib.billing.util.BillingPurchase;
import com.fennevan.lib.billing.util.BillingResult;
import com.fennevan.lib.billing.util.PurchaseReceiver;

import java.util.HashMap;

public class BillingManager implements PurchaseReceiver.PurchaseUpdateListener {
    /**
     * Only keys already in ownedItems are checked, and values are only ever set to true, never
     * back to false; for example {a:false, b:false} with a verified purchase of a becomes {a:true,
     * b:false}.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper
            .QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
            // A null helper means construction failed or dispose ran, so a late callback is
            // dropped.
            if (helper == null) return;

            if (result.isFailure()) {
                if (listener != null)
                    listener.onBillingError("Failed to query inventory: " + result);
                return;
            }

            Log.d("Northwind Billing", "Query inventory was successful.");

            // put on an existing key changes no structure, so updating values during this keySet
            // iteration does not throw.
            for (String item : ownedItems.keySet()) {
                BillingPurchase purchase = inventory.getPurchase(item);

                if (purchase != null && verifyPurchase(purchase)) {
                    ownedItems.put(item, true);
                }
            }

            if (listener != null) listener.onInventoryLoaded(ownedItems);
        }
    };
    BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper
            .OnIabPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {

            Log.d("Northwind Billing", "Purchase finished: " + result + ", purchase: " +
                    purchase);
            if (helper == null) return;

            if (result.isFailure()) {
                // A failure with response -1005 returns without reporting; every other failure is
                // passed to onBillingError.
                if (result.getResponse() != -1005) {
                    if (listener != null)
                        listener.onBillingError("Error purchasing: " + result);
                }
                return;
            }
            if (!verifyPurchase(purchase)) {
                if (listener != null)
                    listener.onBillingError("Error purchasing. Authenticity verification " +
                            "failed.");
                return;

            }

            Log.d("Northwind Billing", "Purchase successful.");

            // Only a tracked item that is still false is flipped; a verified purchase of an
            // untracked item still reaches onPurchaseComplete.
            if (ownedItems.containsKey(purchase.getSku())
                    && !ownedItems.get(purchase.getSku())) {
                ownedItems.put(purchase.getSku(), true);
            }

            if (listener != null) listener.onPurchaseComplete(purchase.getSku());
        }
    };
    private Activity activity;
    private BillingHelper helper;
    private BillingListener listener;
    PurchaseReceiver broadcastReceiver;
    /**
     * The caller's map, kept by reference and updated in place; its keys define which items are
     * tracked.
     */
    private HashMap<String, Boolean> ownedItems;

    public BillingManager(Activity activity, final BillingListener listener, HashMap<String,
            Boolean> ownedItems, char[] publicKeyPartOne) {

        this.activity = activity;
        this.listener = listener;
        this.ownedItems = ownedItems;

        // These early returns leave helper null, so later purchase, query and result calls return
        // without acting.
        if (ownedItems == null || ownedItems.size() == 0) {
            if (listener != null) listener.onBillingError("No items SKU to process.");
            return;
        }

        if (publicKeyPartOne == null || publicKeyPartOne.length == 0) {
            if (listener != null) listener.onBillingError("No public key given");
            return;
        }

        Log.d("Northwind Billing", "Creating IAB helper.");

        try {
            // If construction throws, the listener hears nothing and helper stays null.
            helper = new BillingHelper(activity, String.valueOf(publicKeyPartOne));
        } catch (Exception e) {
            helper = null;
            return;
        }
        helper.enableDebugLogging(false);

        Log.d("Northwind Billing", "Starting setup.");
        helper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("Northwind Billing", "Setup finished.");

                if (!result.isSuccess()) {
                    // A failed setup with response 3 returns silently; any other failure is
                    // reported.
                    if (result.getResponse() != 3 && listener != null)
                        listener.onBillingError("Problem setting up in-app billing: " +
                                result);

                    return;
                }

                // Guards against dispose having run before setup finished.
                if (helper == null) return;

                // The receiver is registered only after a successful setup, which is why dispose
                // checks it for null.
                broadcastReceiver = new PurchaseReceiver(BillingManager.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing" +
                        ".PURCHASES_UPDATED");
                activity.registerReceiver(broadcastReceiver, broadcastFilter);

                Log.d("Northwind Billing", "Setup successful. Querying inventory.");

                try {
                    // The helper allows one async operation at a time; overlapping work throws
                    // BillingException, reported here as an error.
                    helper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.BillingException e) {
                    if (listener != null)
                        listener.onBillingError("Error querying inventory. Another async " +
                                "operation in progress.");
                }
            }
        });
    }

    /**
     * A purchase passes only when its payload is non-empty and contains the SKU;
     * launchPurchaseFlow sends the item id as payload, so an item "gold" returns payload "gold"
     * and passes. An empty payload also reports an error, while a mismatch fails silently.
     */
    private boolean verifyPurchase(BillingPurchase purchase) {
        String payload = purchase.getPayload();
        if (TextUtils.isEmpty(payload)) {
            if (listener != null)
                listener.onBillingError("Cannot obtain item's or user's data. Cannot " +
                        "verify payload.");
            return false;
        }

        if (!payload.contains(purchase.getSku())) return false;

        return true;
    }

    /**
     * Maps both null and empty input to null, so the check that follows handles them alike.
     */
    private String emptyToNull(String input) {
        return (!TextUtils.isEmpty(input)) ? input : null;
    }

    @Override
    public void onPurchasesUpdated() {

        if (helper == null) return;

        Log.d("Northwind Billing", "Received broadcast notification. Querying inventory.");

        try {
            helper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.BillingException e) {
            if (listener != null)
                listener.onBillingError("Error querying inventory. Another operation in " +
                        "progress.");
        }
    }

    public void launchPurchaseFlow(String item) {

        if (helper == null) return;

        // The item id doubles as the payload, and verifyPurchase later looks for the SKU inside
        // it.
        String payload = emptyToNull(item);

        if (TextUtils.isEmpty(payload)) {
            if (listener != null)
                listener.onBillingError("Cannot obtain item's or user's data. Purchase will " +
                        "not be processed.");
            return;
        }

        try {
            // 10001 is the request code given to the helper, and its result comes back through
            // handleActivityResult.
            helper.launchPurchaseFlow(activity, item, 10001, purchaseListener, payload);
        } catch (BillingHelper.BillingException e) {
            if (listener != null)
                listener.onBillingError("Error launching purchase flow. Another operation in " +
                        "progress.");
        } catch (Exception e) {
            if (listener != null)
                listener.onBillingError("Error launching purchase flow. Please try again.");
        }
    }

    /**
     * The Activity must forward onActivityResult here; this returns true only when the helper
     * consumes the result, and false after dispose.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("Northwind Billing", "onActivityResult(" + requestCode + "," + resultCode + "," +
                intent);
        if (helper == null) return false;

        // Pass on the activity result to the helper for handling
        if (!helper.handleActivityResult(requestCode, resultCode, intent)) return false;

        Log.d("Northwind Billing", "onActivityResult handled by IABUtil.");
        return true;
    }

    public void dispose() {
        try {
            // The receiver is unregistered before the helper is released; any exception during
            // either step is swallowed.
            if (broadcastReceiver != null) activity.unregisterReceiver(broadcastReceiver);

            Log.d("Northwind Billing", "Destroying helper.");
            if (helper != null) {
                helper.dispose();
                helper = null;
            }
        } catch (Exception e) {
        }
    }

}
