/*
 * Imitates an interstitial ad; unlike the real SDK, which fetches an ad from its service, loading
 * here ignores the request and succeeds only when the unit id has the expected format.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ads SDK's interstitial. Loading reports on the main looper; showing puts up a
 * plain full-screen dialog in place of an ad.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = MobileAds.isWellFormedUnitId(adUnitId);
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(1);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.DKGRAY);
        ad.setContentView(placeholder);
        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (adListener != null) adListener.onAdOpened();
            }
        });
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adListener != null) adListener.onAdClosed();
            }
        });
        ad.show();
    }
}
