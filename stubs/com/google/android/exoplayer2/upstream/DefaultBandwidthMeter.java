package com.google.android.exoplayer2.upstream;

/** Stand-in for the player library's bandwidth meter; the player stand-in measures nothing. */
public class DefaultBandwidthMeter {
}
