/*
 * Checks AdManager under Robolectric on a plain Activity. The banner stays hidden until onResume
 * loads it and hides on pause. An interstitial blocks window touches from show until its dialog is
 * dismissed, and a failed interstitial load is retried every minute. Each listener appends a word
 * to events, and comparing the whole list shows that each callback fired exactly once and in
 * order.
 */
package com.fennevan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;
    private AdManager ads;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new AdManager(activity, "1234567890123456~1234567890".toCharArray());
    }

    /**
     * Runs only tasks already due and doesn't move the clock, so delayed work such as the
     * one-minute retry stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsOnResumeAndHidesOnPause() {
        try {
            ads.createBannerView();
            fail();
        } catch (RuntimeException e) {
            // Creating a banner before setBannerUnitId fails with this message.
            assertTrue(e.getMessage().startsWith("Ad unit has to be defined"));
        }
        ads.setBannerUnitId("1234567890123456/1234567890".toCharArray());
        ads.setBannerLoadedListener(context -> events.add("banner loaded"));
        View container = ads.createBannerView();
        // The container is GONE right after creation; only onResume loads and shows it.
        assertEquals(View.GONE, container.getVisibility());

        ads.onResume();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(List.of("banner loaded"), events);

        ads.onPause();
        assertEquals(View.GONE, container.getVisibility());
        ads.onResume();
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        // Resuming again shows the banner, but the loaded listener is not called a second time.
        assertEquals(List.of("banner loaded"), events);
    }

    @Test
    public void interstitialBlocksTouchWhileItOpensAndReleasesOnClose() {
        try {
            ads.loadInterstitial();
            fail();
        } catch (RuntimeException expected) {
        }
        ads.setInterstitialUnitId("1234567890123456/1234567890".toCharArray());
        ads.setInterstitialLoadedListener(context -> events.add("loaded"));
        ads.setInterstitialOpenedListener(context -> events.add("opened"));
        ads.setInterstitialClosedListener(context -> events.add("closed"));
        ads.loadInterstitial();
        idle();
        assertEquals(List.of("loaded"), events);

        ads.showInterstitial();
        int flags = activity.getWindow().getAttributes().flags;
        // From showInterstitial on, the window is not touchable, and shouldConsumeTouch drops
        // ACTION_DOWN while still letting ACTION_UP through.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertFalse(ads.shouldConsumeTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(ads.shouldConsumeTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));

        // The ad dialog appears only after 500 ms of looper time, and opened fires with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(List.of("loaded", "opened"), events);

        ad.dismiss();
        idle();
        flags = activity.getWindow().getAttributes().flags;
        // Dismissing the dialog clears the flag, lets ACTION_DOWN through again and fires closed.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue(ads.shouldConsumeTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertEquals(List.of("loaded", "opened", "closed"), events);

        // Once destroyBanner has dropped the handler, an interstitial can't be shown: touch stays on.
        ads.loadInterstitial();
        idle();
        ads.destroyBanner();
        ads.showInterstitial();
        assertTrue(ads.shouldConsumeTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void failedInterstitialLoadIsRetriedAMinuteLater() {
        // This unit id fails to load, so a retry is scheduled 60000 ms after the failure time.
        ads.setInterstitialUnitId("malformed".toCharArray());
        ads.setInterstitialLoadedListener(context -> events.add("loaded"));
        ads.loadInterstitial();
        idle();
        long failedAt = android.os.SystemClock.uptimeMillis();
        assertEquals(failedAt + 60000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());

        // The retry fails again and schedules the next one a minute after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(failedAt + 120000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        // No retry ever succeeds, so the loaded listener never fires.
        assertTrue(events.isEmpty());
    }
}
