package com.google.android.exoplayer2.source;

/** Stand-in for the player library's track groups; only a type in Player.EventListener's signatures. */
public class TrackGroupArray {
}
