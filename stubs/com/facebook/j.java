package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings; the social service is not rebuilt here. It keeps the
 * three switches it is given and whether it has been started.
 */
public final class j {

    private static final boolean[] switches = new boolean[3];
    private static boolean started;

    public static void a(boolean enabled) {
        switches[0] = enabled;
    }

    public static void b(boolean enabled) {
        switches[1] = enabled;
    }

    public static void c(boolean enabled) {
        switches[2] = enabled;
    }

    public static void c() {
        started = true;
    }
}
