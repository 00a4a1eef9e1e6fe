package com.google.android.exoplayer2;

/** Stand-in for the player library's player type: what MainActivity.getPlayer() hands out. */
public interface ExoPlayer {
}
