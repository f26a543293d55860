/*
 * Wraps the store's in-app billing binder. startSetup binds the service and reports whether it
 * supports in-app items. queryInventoryAsync collects owned purchases on a worker thread and
 * answers on the main thread. launchPurchaseFlow opens the store's buy screen, whose answer must
 * be passed to handleActivityResult. Both operations share one busy flag, so starting one while
 * the other runs throws BillingException, and the purchase flow holds the flag until its result
 * arrives. service is set only once the binding connects; until then launchPurchaseFlow reports 3.
 */
package com.fennevan.lib.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3): set-up, the owned purchases and
 * the purchase flow. Every purchase's signature is checked against the app's public key, and only
 * one asynchronous operation runs at a time.
 */
public class BillingHelper {

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    /**
     * Thrown when an operation is asked for while another asynchronous one is still running.
     */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String base64PublicKey;
    /**
     * Bound to the main looper, so inventory results reach their listener on the main thread
     * whichever thread started the query.
     */
    private final Handler handler;
    private boolean debugLogging = false;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; asyncOperation names the running
     * operation for the exception message.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Saved by launchPurchaseFlow and matched by handleActivityResult. It starts at 0, but with no
     * pending listener every result is still refused.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
        this.handler = new Handler(context.getMainLooper());
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // With no matching service, the listener hears response 3 at once on this thread, and
        // nothing is bound.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // A null binder counts as 3 and a RemoteException as -1001. Only 0 gives
                    // "Setup successful."; every other code gets the not-supported message.
                    response = service == null ? 3
                            : service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = -1001;
                }
                listener.onSetupFinished(new BillingResult(response,
                        response == 0 ? "Setup successful." : "Billing v3 is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // After a disconnect, launchPurchaseFlow reports 3 until the service connects
                // again.
                service = null;
            }
        };
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // Unbinds only when startSetup got as far as binding. Dropping purchaseListener makes a
        // later activity result return false.
        if (serviceConnection != null) context.unbindService(serviceConnection);
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws BillingException {
        // Throws before any thread starts if another operation holds the flag.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingInventory inventory = new BillingInventory();
                final BillingResult result = queryPurchases(inventory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener can start
                        // the next operation.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills inventory page by page. Each getPurchases call passes the token the previous page
     * returned, and the loop ends when a page has no token or an empty one. For example, a first
     * page with a token and a second without one means two calls. A nonzero page code, a failed
     * signature or a caught exception stops at once with that result, leaving the purchases added
     * so far in inventory.
     */
    private BillingResult queryPurchases(BillingInventory inventory) {
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(),
                        ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != 0) return new BillingResult(response, "Error refreshing inventory.");
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Purchase data and signatures are paired by position in their two lists.
                for (int index = 0; index < dataList.size(); index++) {
                    BillingPurchase purchase = new BillingPurchase(dataList.get(index), signatureList.get(index));
                    if (!verify(purchase))
                        return new BillingResult(-1003, "Signature verification failed for " + purchase.getSku() + ".");
                    inventory.addPurchase(purchase);
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException e) {
            return new BillingResult(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
        }
        return new BillingResult(0, "Inventory refresh successful.");
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) throws BillingException {
        // This early answer never touches the busy flag, so it can't leave it set.
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(3, "Billing service unavailable on device."), null);
            return;
        }
        // Each caught failure below clears the flag again; on success it stays set until
        // handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(),
                    sku, ITEM_TYPE_INAPP, payload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                flagEndAsync();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after a buy intent came back, for handleActivityResult to match the
            // answer against.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false, leaving the flag alone, for any request code other than the saved one or
        // when no purchase is pending.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the same result delivered again is refused and the
        // listener can start a new purchase.
        purchaseListener = null;

        // Checked in this order: a cancel gives -1005, and any other non-OK code or missing data
        // gives -1006. A nonzero RESPONSE_CODE extra is passed on as it is, with a missing extra
        // counting as 0. Missing or unparsable purchase data gives -1002, and a bad signature
        // gives -1003 with the purchase. Otherwise the result is 0 with the purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new BillingResult(-1006, "Unknown purchase response."), null);
        } else if (data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            listener.onPurchaseFinished(new BillingResult(data.getIntExtra("RESPONSE_CODE", 0),
                    "Problem purchasing item."), null);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            BillingPurchase purchase;
            try {
                if (purchaseData == null) throw new JSONException("No purchase data.");
                purchase = new BillingPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verify(purchase)) {
                listener.onPurchaseFinished(new BillingResult(-1003,
                        "Signature verification failed for " + purchase.getSku() + "."), purchase);
            } else {
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            }
        }
        return true;
    }

    /**
     * Checks the purchase data's signature (SHA1withRSA) with the app's base64 X.509 public key.
     */
    private boolean verify(BillingPurchase purchase) {
        // The key is decoded again on every call. A bad key, bad base64, a null signature or a
        // mismatch all end as false with a warning logged.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signature covers the exact JSON string the store sent, which is why
            // BillingPurchase keeps it unchanged.
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase refused: " + e);
            return false;
        }
    }

    /**
     * Synchronized with flagEndAsync, so checking and setting the flag can't interleave with
     * another caller.
     */
    private synchronized void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress)
            throw new BillingException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncInProgress = true;
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncInProgress = false;
        asyncOperation = "";
    }

    private void logDebug(String message) {
        if (debugLogging) Log.d(TAG, message);
    }
}
