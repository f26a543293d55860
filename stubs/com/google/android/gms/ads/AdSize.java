package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad size, in dp; a width of -1 is the full width.
 */
public class AdSize {

    /**
     * Height is fixed at 50 dp here; the SDK's smart banner picks its height from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
