package com.google.android.exoplayer2.trackselection;

/** Stand-in for the player library's track selections; only a type in Player.EventListener's signatures. */
public class TrackSelectionArray {
}
