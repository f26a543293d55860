package com.fennevan.facebook;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.j;
import com.facebook.share.b.f;

/**
 * Static wrapper around the Facebook SDK; failures are logged at info level and not rethrown.
 */
public class FacebookHelper
{
    private static boolean initialized = false;
    private static final String TAG = FacebookHelper.class.getCanonicalName();

    public static void initialize()
    {
        try
        {
            j.a(true);
            j.c();
            j.b(true);
            j.c(true);
            // Set only when all four calls succeed, so a partial failure leaves sharing disabled.
            initialized = true;
        }
        catch (Exception e)
        {
            Log.i(TAG, e.getMessage());
        }
    }

    public static void shareLink(final Activity activity, final char[] urlToShare)
    {
        // Sharing is silently skipped until initialize has succeeded.
        if (!initialized) return;

        try
        {
            final f content = new f.a().a(Uri.parse(String.valueOf(urlToShare))).a();
            com.facebook.share.c.a.a(activity, content);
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
            j.a(false);
            j.b(false);
            j.c(false);
            initialized = false;
        }
        catch (Exception e)
        {
            Log.i(TAG, e.getMessage());
        }
    }
}
