/*
 * Parses one store purchase record and keeps the raw JSON next to its signature for
 * BillingHelper.verify, exposing the SKU and developer payload read from it.
 */
package com.fennevan.lib.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its purchase data (JSON) and the signature of that data.
 */
public class BillingPurchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String payload;

    /**
     * Invalid JSON throws JSONException before any field is set. A missing productId or
     * developerPayload becomes an empty string through optString.
     */
    public BillingPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.originalJson = purchaseData;
        this.signature = signature;
        this.sku = json.optString("productId");
        this.payload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }

    String getOriginalJson() {
        return originalJson;
    }

    String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "BillingPurchase: " + originalJson;
    }
}
