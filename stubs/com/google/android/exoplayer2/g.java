package com.google.android.exoplayer2;

/** Stand-in for the player library's playback error, handed to t.b.a(g). */
public class g extends Exception {
    public g(Throwable cause) {
        super(cause);
    }
}
