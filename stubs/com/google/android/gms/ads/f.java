package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial. No ad service is rebuilt: it serves no ad, so a load tells
 * the listener that it failed, a() (loaded) stays false and b() (show) shows nothing.
 */
public class f {
    private a listener;

    public f(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(c request) {
        if (listener != null) {
            listener.a(3);
        }
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
