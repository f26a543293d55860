/*
 * Checks that FacebookHelper.shareLink starts a share only between initialize and uninitialize.
 * ShareDialog turns the link into an ACTION_SEND intent with the URL as text, which is read back
 * from the activity's queue of started intents.
 */
package com.fennevan.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    @Test
    public void sharesOnlyWhileInitialized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        char[] url = "https://example.com/game".toCharArray();

        FacebookHelper.shareLink(activity, url);
        assertNull(shadow.getNextStartedActivity());

        FacebookHelper.initialize();
        FacebookHelper.shareLink(activity, url);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/game", share.getStringExtra(Intent.EXTRA_TEXT));
        // One share starts exactly one intent, so the queue is empty afterwards.
        assertNull(shadow.getNextStartedActivity());

        FacebookHelper.uninitialize();
        FacebookHelper.shareLink(activity, url);
        assertNull(shadow.getNextStartedActivity());
    }
}
