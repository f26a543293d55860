/*
 * Callbacks through which BillingManager reports owned items, completed purchases and error text.
 */
package com.fennevan.billing;

import java.util.HashMap;

public interface BillingListener {

    void onInventoryLoaded(HashMap<String, Boolean> ownedItems);

    void onPurchaseComplete(String item);

    void onBillingError(String error);
}
