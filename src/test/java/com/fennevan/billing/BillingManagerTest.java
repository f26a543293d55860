/*
 * Robolectric tests for BillingManager. Each test builds a fresh activity and may register
 * StandInBillingStore as the service that answers the billing bind intent. Every listener callback
 * is appended to events as a string, and the tests compare that list exactly. Some results arrive
 * only after main-looper work runs, so waitForEvents keeps idling the looper until the expected
 * count is reached.
 */
package com.fennevan.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.StandInBillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * installStore registers the store for this action, limited to the com.android.vending
     * package.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    // Not a key: no purchase can verify against it.
    private static final char[] PUBLIC_KEY = "not-a-key".toCharArray();

    private Activity activity;
    /**
     * Holds callbacks in arrival order: inventories as "inventory " plus the map, purchases as
     * "purchased " plus the SKU, and errors as their raw text.
     */
    private final List<String> events = new ArrayList<>();
    private final BillingListener listener = new BillingListener() {
        @Override
        public void onInventoryLoaded(HashMap<String, Boolean> ownedItems) {
            events.add("inventory " + ownedItems);
        }

        @Override
        public void onPurchaseComplete(String item) {
            events.add("purchased " + item);
        }

        @Override
        public void onBillingError(String error) {
            events.add(error);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The package manager must learn both the service and its intent filter before the intent can
     * resolve, and the application shadow then hands StandInBillingStore to the bind. That store
     * reports billing as supported and owns nothing.
     */
    private void installStore() {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(store, new IntentFilter(BIND));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), store, new StandInBillingStore(activity));
    }

    /**
     * Every SKU starts as not owned (false). With no SKUs, the map is empty.
     */
    private BillingManager billing(String... skus) {
        HashMap<String, Boolean> items = new HashMap<>();
        for (String sku : skus) items.put(sku, false);
        return new BillingManager(activity, listener, items, PUBLIC_KEY);
    }

    /**
     * Polls at most 500 times, 10 ms apart, which is about 5 seconds. The final assertEquals also
     * fails on too many events and prints the list.
     */
    private void waitForEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(events.toString(), count, events.size());
    }

    @Test
    public void setUpErrors() throws InterruptedException {
        // Three constructions give only two errors: an empty map gives the first, a null key gives
        // the second, and the valid third one adds nothing within 100 ms, since no store is
        // installed.
        billing();
        new BillingManager(activity, listener, new HashMap<>(java.util.Map.of("premium", false)), null);
        billing("premium");
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("No items SKU to process.", "No public key given"), events);
    }

    @Test
    public void inventoryIsLoadedAndReloadedOnPurchasesUpdated() throws InterruptedException {
        installStore();
        billing("premium", "coins");
        waitForEvents(1);
        // The store owns nothing, so both SKUs stay false.
        assertEquals("inventory {premium=false, coins=false}", events.get(0));

        // A PURCHASES_UPDATED broadcast should reload the inventory and report the same map a
        // second time.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitForEvents(2);
        assertEquals(events.get(0), events.get(1));
    }

    @Test
    public void purchaseStartsTheBuyIntentAndRefusesAnUnverifiedResult() throws InterruptedException {
        installStore();
        BillingManager billing = billing("premium");
        waitForEvents(1);

        // An empty SKU is refused with an error, which becomes event 1.
        billing.launchPurchaseFlow("");
        assertEquals("Cannot obtain item's or user's data. Purchase will not be processed.", events.get(1));

        billing.launchPurchaseFlow("premium");
        // The buy intent is sent with request code 10001. Other codes return false, and a
        // cancelled 10001 returns true but adds no event, so the count stays at 2.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertFalse(billing.handleActivityResult(1, Activity.RESULT_OK, null));
        assertTrue(billing.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertEquals(2, events.size());

        // The payload matches the SKU, but PUBLIC_KEY cannot verify any signature. The result
        // should be an error and no "purchased" event, for 3 events in all.
        billing.launchPurchaseFlow("premium");
        Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\",\"developerPayload\":\"premium\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        assertTrue(billing.handleActivityResult(10001, Activity.RESULT_OK, result));
        assertTrue(events.get(2), events.get(2).startsWith("Error purchasing: Signature verification failed"));
        assertEquals(3, events.size());
    }
}
