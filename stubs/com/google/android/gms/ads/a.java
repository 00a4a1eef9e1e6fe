package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad listener: a() closed, a(errorCode) failed to load, b() loaded. */
public abstract class a {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
