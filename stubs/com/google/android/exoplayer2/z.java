package com.google.android.exoplayer2;

/** Stand-in for the player library's timeline; only a type in t.b's signatures. */
public class z {
}
