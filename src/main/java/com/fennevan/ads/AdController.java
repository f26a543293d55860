/*
 * Declares what an ad manager offers the screen that hosts it: lifecycle calls to forward, a
 * banner and an interstitial each with its own unit id and listeners, and a touch filter.
 */
package com.fennevan.ads;

import android.view.MotionEvent;
import android.view.View;

public interface AdController {

    void onCreate();

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void destroyBanner();

    /**
     * Returns whether a touch should go on to the views.
     */
    boolean shouldConsumeTouch(MotionEvent event);

    View createBannerView();

    void setBannerUnitId(char[] adUnitId);

    void setBannerLoadedListener(AdListeners.BannerLoadedListener listener);

    void showInterstitial();

    void setInterstitialUnitId(char[] adUnitId);

    void setInterstitialLoadedListener(AdListeners.InterstitialLoadedListener listener);

    void setInterstitialOpenedListener(AdListeners.InterstitialOpenedListener listener);

    void setInterstitialClosedListener(AdListeners.InterstitialClosedListener listener);

    void loadInterstitial();
}
