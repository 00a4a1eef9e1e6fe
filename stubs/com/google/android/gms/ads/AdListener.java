package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad listener: told when an ad is closed, fails to load or is loaded. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
