package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad request; AdRequest.Builder builds one. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
