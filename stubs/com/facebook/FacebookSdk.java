package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings; the social service is not rebuilt here. It keeps the
 * three switches it is given and whether it has been started.
 */
public final class FacebookSdk {

    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIdCollectionEnabled;
    private static boolean started;

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }

    public static void fullyInitialize() {
        started = true;
    }
}
