package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; the stand-in ads are the same for every request.
 */
public class d_2 {

    public static class a {

        public a c(String testDevice) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
