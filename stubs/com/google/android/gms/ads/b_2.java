package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener: loaded, failed to load, opened, closed, left the app.
 */
public abstract class b_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
