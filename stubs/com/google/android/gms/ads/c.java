package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad request; c.a builds one. */
public class c {
    public static class a {
        public c a() {
            return new c();
        }
    }
}
