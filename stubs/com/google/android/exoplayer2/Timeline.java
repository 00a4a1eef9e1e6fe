package com.google.android.exoplayer2;

/** Stand-in for the player library's timeline; only a type in Player.EventListener's signatures. */
public class Timeline {
}
