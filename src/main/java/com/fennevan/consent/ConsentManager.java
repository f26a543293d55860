package com.fennevan.consent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.afollestad.materialdialogs.b;
import com.afollestad.materialdialogs.f;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Drives the consent info request and the consent and revoke dialogs for one activity; each
 * callback is optional and skipped when null.
 */
public class ConsentManager
{
    private Activity activity;
    private ConsentConfig config;
    private ConsentCallbacks.OnShowCallback showCallback;
    private ConsentCallbacks.OnConsentChangedCallback consentChangedCallback;
    private ConsentCallbacks.OnErrorCallback errorCallback;
    private ConsentCallbacks.OnConsentReadyCallback consentReadyCallback;
    private ConsentCallbacks.OnCancelCallback cancelCallback;
    private boolean consentLoaded = false;
    // Publisher id sent with the consent info request.
    private char[] publisherId = new char[] { 'p', 'u', 'b', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
    private View rootView;

    public ConsentManager(final Activity activity, final ConsentConfig config)
    {
        this.activity = activity;
        this.config = config;
    }

    private void showConsentDialog()
    {
        // Building a dialog on a finishing activity would fail, so nothing is shown then.
        if (this.activity.isFinishing()) return;

        final f.a builder = new f.a(this.activity);
        // Both flags are set to false here, unlike the revoke dialog, so the user has to answer
        // through the buttons.
        builder.c(false);
        builder.b(false);
        builder.a(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {
                // Accepting stores PERSONALIZED, then restores the content view hidden before the
                // dialog was shown.
                ConsentInformation.a(activity).a(ConsentStatus.PERSONALIZED);
                if (rootView != null) rootView.setVisibility(View.VISIBLE);
                if (consentChangedCallback != null) consentChangedCallback.onConsentChanged(activity, ConsentStatus.PERSONALIZED, false);
                fDialog.dismiss();
            }
        })
        .c(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {
                // With no app to open the policy link the click is ignored and the dialog stays
                // up.
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.privacyPolicyUrl));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {}
            }
        })
        .b(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {
                if (cancelCallback != null) cancelCallback.onCancel(activity);
            }
        })
        .d(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {}
        })
        .a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing without a button reports the same cancel as the decline button.
                if (cancelCallback != null) cancelCallback.onCancel(activity);
            }
        })
        .a(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showCallback != null) showCallback.onShow(activity);
            }
        });

        builder.a(this.config.title)
        .b(this.config.consentMessage)
        .e(this.config.acceptButtonText)
        .d(this.config.declineButtonText)
        .c(this.config.policyButtonText)
        .c();
    }

    public void requestConsentInfo()
    {
        if (this.activity.isFinishing()) return;

        // The char array is turned into a String only here, at request time.
        ConsentInformation.a(this.activity).a(new String[] { String.valueOf(this.publisherId) }, new ConsentInfoUpdateListener() {
            @Override
            public void a(final ConsentStatus consentStatus) {
                // Only when e() holds is the status looked at; otherwise the ready callback fires
                // straight away.
                if (ConsentInformation.a(activity).e())
                {
                    consentLoaded = true;
                    // An unknown status hides the activity content until the user accepts, and
                    // readiness is not reported on this path.
                    if (consentStatus == ConsentStatus.UNKNOWN)
                    {
                        try {
                            // Failure to find or hide the content view is ignored so the dialog
                            // still appears; rootView may then stay null, which the accept handler
                            // checks.
                            rootView = activity.findViewById(android.R.id.content);
                            rootView.setVisibility(View.GONE);
                        } catch (Exception e) {}
                        showConsentDialog();
                        return;
                    }
                    else
                    {
                        if (consentReadyCallback == null) return;
                    }
                }
                else if (consentReadyCallback == null) return;

                consentReadyCallback.onConsentReady(activity);
            }

            @Override
            public void a(final String errorDescription) {
                if (errorCallback != null) errorCallback.onError(activity, errorDescription);
            }
        });
    }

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
     * Does nothing unless consent is currently PERSONALIZED.
     */
    public void showRevokeConsentDialog()
    {
        if (!isPersonalized()) return;

        if (this.activity.isFinishing()) return;

        final f.a builder = new f.a(this.activity);
        builder.c(true);
        builder.a(true);
        builder.a(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {
                // Resetting to UNKNOWN makes the next requestConsentInfo show the consent dialog
                // again; the cancel callback runs 500 ms later on a Handler bound to the calling
                // thread's looper.
                ConsentInformation.a(activity).a(ConsentStatus.UNKNOWN);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelCallback != null) cancelCallback.onCancel(activity);
                    }
                }, 500);
            }
        })
        .c(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {}
        })
        .b(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {}
        })
        .d(new f.j() {
            @Override
            public void a(final f fDialog, final b fAction) {}
        });

        builder.a(this.config.title)
        .b(this.config.revokeMessage)
        .b(android.R.string.cancel)
        .a(android.R.string.ok)
        .c();
    }

    public boolean isPersonalized()
    {
        // Reads the stored status on every call rather than caching it.
        return ConsentInformation.a(this.activity).f() == ConsentStatus.PERSONALIZED;
    }
}
