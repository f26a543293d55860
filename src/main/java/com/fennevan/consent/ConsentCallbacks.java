/*
 * Declares the listener interfaces a consent flow reports through: a change of consent status with
 * an advertising-id flag, the dialog being shown, a cancel, consent being ready, and an error with
 * a reason string.
 */
package com.fennevan.consent;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;

public class ConsentCallbacks {
    public interface OnConsentChangedCallback {
        public void onConsentChanged(final Context context, ConsentStatus status, Boolean useAdvertisingId);
    }

    public interface OnShowCallback {
        public void onShow(final Context context);
    }

    public interface OnCancelCallback {
        public void onCancel(final Context context);
    }

    public interface OnConsentReadyCallback {
        public void onConsentReady(final Context context);
    }

    public interface OnErrorCallback {
        public void onError(final Context context, final String reason);
    }
}
