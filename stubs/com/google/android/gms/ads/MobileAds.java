package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the mobile ads SDK's entry point; the ad service itself is not rebuilt here.
 * Starting it only checks that an app id is given.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) throw new IllegalArgumentException("App id is missing.");
    }

    static boolean isWellFormedUnitId(String unitId) {
        return unitId != null && unitId.matches("ca-app-pub-\\d+/\\d+");
    }
}
