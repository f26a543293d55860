package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad size, in dp; a width of -1 is the full width.
 */
public class e_2 {

    public static final e_2 g = new e_2(-1, 50);

    final int width;
    final int height;

    private e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
