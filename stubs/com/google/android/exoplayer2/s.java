package com.google.android.exoplayer2;

/** Stand-in for the player library's playback parameters; only a type in t.b's signatures. */
public class s {
}
