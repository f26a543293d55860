/*
 * Four single-method callback interfaces that AdManager calls with its context when a banner
 * loads, or when an interstitial loads, opens or closes.
 */
package com.fennevan.ads;

import android.content.Context;

public class AdListeners {

    public interface BannerLoadedListener {
        void onBannerLoaded(Context context);
    }

    public interface InterstitialOpenedListener {
        void onInterstitialOpened(Context context);
    }

    public interface InterstitialClosedListener {
        void onInterstitialClosed(Context context);
    }

    public interface InterstitialLoadedListener {
        void onInterstitialLoaded(Context context);
    }
}
