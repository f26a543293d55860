package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.b.f;

/**
 * Stand-in for the Facebook SDK's share dialog: it hands the link to the system's share sheet.
 */
public final class a {

    public static void a(Activity activity, f content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getLink()));
        activity.startActivity(intent);
    }
}
