/*
 * Wires every library piece into one screen and writes each callback it gets as a line in results.
 * onCreate asks for consent, adds the self-ads layout and a banner, loads an interstitial, creates
 * the billing manager and logs one event. The lifecycle, touch and result overrides forward to the
 * ad and billing managers. ExampleLauncher reads results after each step it plays, then clears it.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.fennevan.ads.AdManager;
import com.fennevan.analytics.EventLogger;
import com.fennevan.billing.BillingListener;
import com.fennevan.billing.BillingManager;
import com.fennevan.consent.ConsentConfig;
import com.fennevan.consent.ConsentManager;
import com.fennevan.facebook.FacebookHelper;
import com.fennevan.self.ads.AdResources;

import java.util.HashMap;

/**
 * What an app does with the library: asks for consent, shows a banner and an interstitial, sells
 * an item, turns on sharing and logs an event. The ids and the key are placeholders: the key is
 * not a key, so no purchase verifies against it.
 */
public class ExampleActivity extends Activity {

    /**
     * Shared log of callback lines. ExampleLauncher's step prints it and then empties it, so each
     * step shows only what happened since the last one.
     */
    final StringBuilder results = new StringBuilder();
    ConsentManager consent;
    AdManager ads;
    BillingManager billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        // Inflated with attachToRoot false and then added by hand. ExampleLauncher checks that its
        // header_image view can be found.
        layout.addView(getLayoutInflater().inflate(AdResources.Layouts.self_ads_interstitial_layout, layout, false));
        setContentView(layout);

        ConsentConfig config = new ConsentConfig();
        config.title = "Your privacy";
        config.consentMessage = "May we show you personalized ads?";
        config.revokeMessage = "Stop showing personalized ads?";
        config.acceptButtonText = "Accept";
        config.declineButtonText = "Decline";
        config.policyButtonText = "Privacy policy";
        config.privacyPolicyUrl = "https://example.com/privacy";
        consent = new ConsentManager(this, config);
        consent.setShowCallback(context -> results.append("consent dialog shown\n"));
        consent.setConsentChangedCallback((context, status, useAdvertisingId) ->
                results.append("consent changed: ").append(status).append('\n'));
        consent.setConsentReadyCallback(context -> results.append("consent ready\n"));
        // ExampleLauncher finds the consent dialog this brings up as the latest dialog, once the
        // main looper has run.
        consent.requestConsentInfo();

        ads = new AdManager(this, "0000000000000000~0000000000".toCharArray());
        ads.setBannerUnitId("0000000000000000/0000000001".toCharArray());
        ads.setInterstitialUnitId("0000000000000000/0000000002".toCharArray());
        ads.setBannerLoadedListener(context -> results.append("banner loaded\n"));
        ads.setInterstitialLoadedListener(context -> results.append("interstitial loaded\n"));
        ads.setInterstitialOpenedListener(context -> results.append("interstitial opened\n"));
        ads.setInterstitialClosedListener(context -> results.append("interstitial closed\n"));
        // The banner joins the same layout as the self-ads view. AdManagerTest shows it stays GONE
        // until onResume has loaded an ad.
        layout.addView(ads.createBannerView());
        ads.loadInterstitial();

        HashMap<String, Boolean> items = new HashMap<>();
        // The only item handed to BillingManager; ExampleLauncher later starts a purchase of
        // "premium".
        items.put("premium", false);
        billing = new BillingManager(this, new BillingListener() {
            @Override
            public void onInventoryLoaded(HashMap<String, Boolean> ownedItems) {
                results.append("inventory: ").append(ownedItems).append('\n');
            }

            @Override
            public void onPurchaseComplete(String item) {
                results.append("purchased: ").append(item).append('\n');
            }

            @Override
            public void onBillingError(String error) {
                results.append("billing error: ").append(error).append('\n');
            }
        }, items, "PLACEHOLDER-NOT-A-KEY".toCharArray());

        FacebookHelper.initialize();
        new EventLogger(this).logEvent("example", "started");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ads.onResume();
    }

    @Override
    protected void onPause() {
        // Ads are paused before super. AdManagerTest shows onPause hides the banner and the next
        // onResume shows it again.
        ads.onPause();
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch reaches the views only when shouldConsumeTouch allows it. Otherwise super is
        // skipped and false is returned, so an ACTION_DOWN goes nowhere while an interstitial is
        // opening.
        return ads.shouldConsumeTouch(event) && super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the billing manager claims stops here; any other goes to the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
