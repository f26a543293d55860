/*
 * Drives a consent flow on top of the Google consent SDK. requestConsentInfo asks for the stored
 * status and either reports ready, or, for an UNKNOWN status in the EEA or an unknown location,
 * hides the activity's content view and shows a blocking MaterialDialogs dialog. The dialog
 * handlers write the new status back to the shared ConsentInformation singleton and forward events
 * to whichever optional callbacks were set through the setters. A second dialog lets a user with
 * personalized consent reset it to unknown. Callback fields are read only when an event fires, so
 * they may be set before or after the request.
 */
package com.fennevan.consent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentManager
{
    private Activity activity;
    private ConsentConfig config;
    private ConsentCallbacks.OnShowCallback showCallback;
    private ConsentCallbacks.OnConsentChangedCallback consentChangedCallback;
    private ConsentCallbacks.OnErrorCallback errorCallback;
    private ConsentCallbacks.OnConsentReadyCallback consentReadyCallback;
    private ConsentCallbacks.OnCancelCallback cancelCallback;
    /**
     * Set to true once an update arrives for a request in the EEA or an unknown location; nothing
     * resets it.
     */
    private boolean consentLoaded = false;
    // Publisher id sent with the consent info request.
    private char[] publisherId = new char[] { 'p', 'u', 'b', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
    /**
     * Holds the activity's content view while it is hidden behind the consent dialog, so accepting
     * can show it again; null until that path runs.
     */
    private View rootView;

    public ConsentManager(final Activity activity, final ConsentConfig config)
    {
        this.activity = activity;
        this.config = config;
    }

    /**
     * Returns early for a finishing activity so no dialog is attached to a window that is going
     * away.
     */
    private void showConsentDialog()
    {
        if (this.activity.isFinishing()) return;

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        // Not cancelable and no automatic dismissal: the dialog closes only where a handler calls
        // dismiss, which is the accept button alone, so the policy button can open the link and
        // leave the dialog up.
        builder.cancelable(false);
        builder.autoDismiss(false);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                // Accepting stores PERSONALIZED, restores the content view hidden in
                // requestConsentInfo, and reports the change with the advertising-id flag passed
                // as false; the ready callback is not fired on this path.
                ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
                if (rootView != null) rootView.setVisibility(View.VISIBLE);
                if (consentChangedCallback != null) consentChangedCallback.onConsentChanged(activity, ConsentStatus.PERSONALIZED, false);
                dialog.dismiss();
            }
        })
        .onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                try {
                    // Opens the configured privacy policy URL in any app that handles ACTION_VIEW;
                    // with no such app the exception is swallowed and the dialog stays open.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.privacyPolicyUrl));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {}
            }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                // Declining stores no status; it only notifies the cancel callback, if one is set.
                if (cancelCallback != null) cancelCallback.onCancel(activity);
            }
        })
        .onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {}
        })
        .cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With cancelable(false), back presses and outside touches do not cancel the
                // dialog, so this runs only on an explicit cancel().
                if (cancelCallback != null) cancelCallback.onCancel(activity);
            }
        })
        .showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Fires once the dialog window is shown by the show() call below.
                if (showCallback != null) showCallback.onShow(activity);
            }
        });

        // All texts come from the config; the neutral button carries the privacy-policy label.
        builder.title(this.config.title)
        .content(this.config.consentMessage)
        .positiveText(this.config.acceptButtonText)
        .negativeText(this.config.declineButtonText)
        .neutralText(this.config.policyButtonText)
        .show();
    }

    /**
     * Starts an asynchronous request; results arrive in the listener below rather than as a return
     * value, and nothing happens if the activity is finishing.
     */
    public void requestConsentInfo()
    {
        if (this.activity.isFinishing()) return;

        // The char-array publisher id is turned into a String for the single-element id array the
        // SDK takes.
        ConsentInformation.getInstance(this.activity).requestConsentInfoUpdate(new String[] { String.valueOf(this.publisherId) }, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
                // Only when the request comes from the EEA or an unknown place is the status looked
                // at; otherwise the ready callback fires straight away.
                if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown())
                {
                    consentLoaded = true;
                    // An UNKNOWN status means no choice is stored yet: the content view is hidden,
                    // the dialog shown, and the method returns without signalling ready.
                    if (consentStatus == ConsentStatus.UNKNOWN)
                    {
                        try {
                            // Wrapped so a missing content view does not stop the dialog; rootView
                            // may then stay null, which the accept handler checks for.
                            rootView = activity.findViewById(android.R.id.content);
                            rootView.setVisibility(View.GONE);
                        } catch (Exception e) {}
                        showConsentDialog();
                        return;
                    }
                    else
                    {
                        // A known status in the EEA falls through to the ready callback below when
                        // one is set.
                        if (consentReadyCallback == null) return;
                    }
                }
                else if (consentReadyCallback == null) return;

                consentReadyCallback.onConsentReady(activity);
            }

            @Override
            public void onFailedToUpdateConsentInfo(final String errorDescription) {
                // Failures pass on the SDK's description; no dialog is shown and ready is not
                // signalled.
                if (errorCallback != null) errorCallback.onError(activity, errorDescription);
            }
        });
    }

    /**
     * Passing null clears a callback; every event checks for null before firing.
     */
    public void setConsentChangedCallback(final ConsentCallbacks.OnConsentChangedCallback consentChangedCallback)
    {
        this.consentChangedCallback = consentChangedCallback;
    }

    public void setShowCallback(final ConsentCallbacks.OnShowCallback showCallback)
    {
        this.showCallback = showCallback;
    }

    public void setCancelCallback(final ConsentCallbacks.OnCancelCallback cancelCallback)
    {
        this.cancelCallback = cancelCallback;
    }

    public void setConsentReadyCallback(final ConsentCallbacks.OnConsentReadyCallback consentReadyCallback)
    {
        this.consentReadyCallback = consentReadyCallback;
    }

    public void setErrorCallback(final ConsentCallbacks.OnErrorCallback errorCallback)
    {
        this.errorCallback = errorCallback;
    }

    /**
     * Lets a user withdraw personalized consent; does nothing unless the stored status is
     * PERSONALIZED and the activity is not finishing.
     */
    public void showRevokeConsentDialog()
    {
        if (!isPersonalized()) return;

        if (this.activity.isFinishing()) return;

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        // Unlike the first dialog, this one can be dismissed with back or an outside touch, which
        // leaves the status unchanged.
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                // Confirming resets the status to UNKNOWN, so the next requestConsentInfo in the
                // EEA shows the consent dialog again.
                ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
                // The cancel callback runs about 500 ms later on the looper of the thread that
                // creates this Handler, which must have one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelCallback != null) cancelCallback.onCancel(activity);
                    }
                }, 500);
            }
        })
        .onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {}
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {}
        })
        .onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {}
        });

        // Uses the platform's OK and Cancel labels; no neutral text is set here.
        builder.title(this.config.title)
        .content(this.config.revokeMessage)
        .negativeText(android.R.string.cancel)
        .positiveText(android.R.string.ok)
        .show();
    }

    /**
     * Reads the status cached in the SDK singleton without any request, so it reflects whatever
     * was last stored or fetched.
     */
    public boolean isPersonalized()
    {
        return ConsentInformation.getInstance(this.activity).getConsentStatus() == ConsentStatus.PERSONALIZED;
    }
}
