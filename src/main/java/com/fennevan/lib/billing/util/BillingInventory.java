/*
 * Keeps purchases keyed by SKU: a second purchase with the same SKU replaces the first, and an
 * unknown SKU gives null.
 */
package com.fennevan.lib.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by SKU.
 */
public class BillingInventory {

    private final Map<String, BillingPurchase> purchases = new HashMap<>();

    void addPurchase(BillingPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
