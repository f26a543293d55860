package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner view. Loading shows a plain grey placeholder of the banner's
 * size in place of an ad, and reports to the listener on the main looper.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Destroys the banner: it drops its placeholder and listener, and reports nothing more. */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }

    public void loadAd(AdRequest request) {
        final boolean wellFormed = MobileAds.isWellFormedUnitId(adUnitId);
        if (wellFormed && getChildCount() == 0) {
            float density = getResources().getDisplayMetrics().density;
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(adSize.width < 0 ? LayoutParams.MATCH_PARENT
                    : (int) (adSize.width * density), (int) (adSize.height * density)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                // Code 1 is the SDK's invalid-request error; here only a malformed unit id fails,
                // never no-fill or network.
                if (wellFormed) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(1);
            }
        });
    }
}
