/*
 * Wraps the Mobile Ads SDK for one Activity. The constructor initializes the SDK with an app id
 * built from a fixed prefix plus the caller's chars. createBannerView builds a black container
 * holding a smart banner. onResume requests the banner or reveals it, and onPause hides it, with
 * the shared paused and bannerLoaded flags deciding what is visible. loadInterstitial prepares and
 * reloads a full-screen ad, retrying on failure. showInterstitial blocks window touches, shows the
 * ad after a short delay, and the close callback unblocks them. Unit ids must be set before
 * createBannerView and loadInterstitial, and the context must be an Activity for interstitials.
 */
package com.fennevan.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fennevan.layout.ViewScaler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

@SuppressWarnings("UnusedDeclaration")
public class AdManager implements AdController {

    /**
     * Set once the banner's first load succeeds; onResume then only reveals the container instead
     * of issuing another request.
     */
    private boolean bannerLoaded = false;
    /**
     * Makes sure the banner's unit id is applied to the AdView only once, on the first onResume
     * after createBannerView.
     */
    private boolean bannerUnitIdSet = false;
    private boolean interstitialShowing = false;
    /**
     * Starts true so that a banner loading before the first onResume stays hidden; onResume clears
     * it and onPause sets it again.
     */
    private boolean paused = true;
    private boolean sdkInitialized;
    /**
     * Prepended to the app id and to both unit ids, so callers pass only the remaining chars.
     */
    private char[] idPrefix = {'c', 'a', '-', 'a', 'p', 'p', '-', 'p', 'u', 'b', '-'};
    private Context context;
    private AdView bannerAd;
    private RelativeLayout bannerContainer;
    private InterstitialAd interstitialAd;
    private AdListeners.InterstitialLoadedListener interstitialLoadedListener;
    private AdListeners.InterstitialOpenedListener interstitialOpenedListener;
    private AdListeners.InterstitialClosedListener interstitialClosedListener;
    private AdListeners.BannerLoadedListener bannerLoadedListener;
    /**
     * Bound to the main looper; the delayed interstitial show and the retry loads are posted here,
     * and destroyBanner nulls it, after which both are skipped.
     */
    private Handler handler;
    private String bannerUnitId;
    private String interstitialUnitId;

    public AdManager(Context context, char[] appId) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        try {
            // Any exception thrown by initialization is swallowed and only recorded in
            // sdkInitialized.
            MobileAds.initialize(context, String.valueOf(idPrefix) + String.valueOf(appId));
            sdkInitialized = true;
        } catch (Exception e) {
            sdkInitialized = false;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Cleared first so that an onAdLoaded arriving after this point makes the container
        // visible.
        paused = false;
        if (bannerAd != null && bannerContainer != null) {
            if (!bannerLoaded) {
                if (!bannerUnitIdSet) {
                    // Uses whatever setBannerUnitId last stored, so that setter must run before
                    // the first resume.
                    bannerAd.setAdUnitId(bannerUnitId);
                    bannerUnitIdSet = true;
                }
                AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
                // Every resume before the first successful load sends a fresh request, so a failed
                // load is retried on the next resume.
                bannerAd.loadAd(adRequest);
            } else bannerContainer.setVisibility(View.VISIBLE);
            // The AdView starts GONE and is made visible on each resume; the container becomes
            // visible either in the else branch or later in onAdLoaded.
            bannerAd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        // Only the container is hidden; the loaded ad is kept, so the next resume shows it without
        // a new request.
        if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void destroyBanner() {
        if (bannerAd != null) {
            bannerContainer.removeView(bannerAd);
            // bannerAd is not reset to null here, so createBannerView still refuses to build a
            // second banner afterwards.
            bannerAd.destroy();
        }
        if (handler != null) {
            // Cancels a pending delayed show and any pending retry load; with the handler null,
            // showInterstitial and the retry path do nothing from then on.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean shouldConsumeTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Up events are always reported as consumed; anything else is consumed only while no
        // interstitial is showing, so a DOWN during a showing interstitial returns false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
            return true;
        return !interstitialShowing;
    }

    @Override
    public View createBannerView() {
        // Preconditions: at most one banner per instance, and setBannerUnitId must have stored a
        // non-empty id.
        if (bannerAd != null) throw new RuntimeException("Banner already initialized.");
        if (TextUtils.isEmpty(bannerUnitId))
            throw new RuntimeException("Ad unit has to be defined. Call SetBannerUnitID first.");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bannerContainer = new RelativeLayout(context);
        bannerContainer.setBackgroundColor(Color.BLACK);
        // The 10 dp top padding on a black background forms a strip above the ad; the container
        // stays GONE until the ad has loaded and the activity is resumed.
        bannerContainer.setPadding(0, ViewScaler.dpToPixels(context, 10), 0, 0);
        bannerContainer.setVisibility(View.GONE);

        bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setVisibility(View.GONE);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // If the load completes while paused, the container stays hidden and the next
                // onResume reveals it through the bannerLoaded branch.
                bannerLoaded = true;
                if (!paused) bannerContainer.setVisibility(View.VISIBLE);
                if (bannerLoadedListener != null) bannerLoadedListener.onBannerLoaded(context);
            }

            // Banner failures, opens and closes are ignored; a failed banner stays hidden until a
            // later resume requests again.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        bannerContainer.addView(bannerAd);
        // The caller must add the returned container to its own layout; the AdView is its only
        // child.
        return bannerContainer;
    }

    @Override
    public void setBannerUnitId(char[] adUnitId) {
        bannerUnitId = String.valueOf(idPrefix) + String.valueOf(adUnitId);
    }

    @Override
    public void setBannerLoadedListener(AdListeners.BannerLoadedListener listener) {
        this.bannerLoadedListener = listener;
    }

    @Override
    public void showInterstitial() {
        // Does nothing unless an interstitial has finished loading and destroyBanner has not yet
        // nulled the handler.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (handler != null) {
                // The flag and the touch block are set before the 500 ms delay, so taps during the
                // wait are not delivered; only onAdClosed undoes both.
                interstitialShowing = true;
                setWindowFlag();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show();
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void setInterstitialUnitId(char[] adUnitId) {
        interstitialUnitId = String.valueOf(idPrefix) + String.valueOf(adUnitId);
    }

    @Override
    public void setInterstitialLoadedListener(AdListeners.InterstitialLoadedListener listener) {
        this.interstitialLoadedListener = listener;
    }

    @Override
    public void setInterstitialOpenedListener(AdListeners.InterstitialOpenedListener listener) {
        this.interstitialOpenedListener = listener;
    }

    @Override
    public void setInterstitialClosedListener(AdListeners.InterstitialClosedListener listener) {
        this.interstitialClosedListener = listener;
    }

    @Override
    public void loadInterstitial() {

        if (TextUtils.isEmpty(interstitialUnitId))
            throw new RuntimeException("Ad unit has to be defined. Call setInterstitialUnitID first.");

        // The InterstitialAd and its listener are created once and reused; later calls only issue
        // a new request.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialUnitId);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // retry loading a minute after a failure
                    if (handler != null)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadInterstitial();
                            }
                        }, 60000);
                }

                @Override
                public void onAdLoaded() {
                    if (interstitialLoadedListener != null)
                        interstitialLoadedListener.onInterstitialLoaded(context);
                }

                @Override
                public void onAdOpened() {
                    if (interstitialOpenedListener != null)
                        interstitialOpenedListener.onInterstitialOpened(context);
                }

                @Override
                public void onAdClosed() {
                    // No new ad is requested after closing; the caller must call loadInterstitial
                    // again before the next showInterstitial.
                    interstitialShowing = false;
                    clearWindowFlag();
                    if (interstitialClosedListener != null)
                        interstitialClosedListener.onInterstitialClosed(context);
                }

            });
        }

        // Prevents duplicate requests, so two quick calls to loadInterstitial send only one
        // request while the first is in flight.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Casts the constructor's context to Activity, so a non-Activity context throws
     * ClassCastException here and in setWindowFlag.
     */
    private void clearWindowFlag() {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void setWindowFlag() {
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
