/*
 * Wraps the Facebook SDK behind static calls. initialize turns on auto-init, full initialization,
 * automatic event logging and advertiser-id collection, and records success in a static flag;
 * shareLink opens the share dialog only while that flag is set; uninitialize turns the three
 * settings off and clears the flag. Each method catches exceptions and logs their message.
 */
package com.fennevan.facebook;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookHelper
{
    private static boolean initialized = false;
    private static final String TAG = FacebookHelper.class.getCanonicalName();

    public static void initialize()
    {
        try
        {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            // Set only after every SDK call above succeeds, so a failure leaves sharing disabled.
            initialized = true;
        }
        catch (Exception e)
        {
            Log.i(TAG, e.getMessage());
        }
    }

    public static void shareLink(final Activity activity, final char[] urlToShare)
    {
        if (!initialized) return;

        try
        {
            // The URL arrives as a char array and is turned into a String before parsing.
            final ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(String.valueOf(urlToShare))).build();
            ShareDialog.show(activity, content);
        }
        catch (Exception e)
        {
            Log.i(TAG, e.getMessage());
        }
    }

    public static void uninitialize()
    {
        try
        {
            FacebookSdk.setAutoInitEnabled(false);
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(false);
            initialized = false;
        }
        catch (Exception e)
        {
            Log.i(TAG, e.getMessage());
        }
    }
}
