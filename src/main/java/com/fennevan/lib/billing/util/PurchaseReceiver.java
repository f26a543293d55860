/*
 * Calls its listener's onPurchasesUpdated for every broadcast it receives, without looking at the
 * intent, so the filter it is registered with decides what it reacts to. A null listener makes it
 * do nothing.
 */
package com.fennevan.lib.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's PURCHASES_UPDATED broadcast and tells its listener.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }

    private final PurchaseUpdateListener listener;

    public PurchaseReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) listener.onPurchasesUpdated();
    }
}
