package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Stand-in for the player library's adaptive track selection; AdaptiveTrackSelection.Factory is its factory. */
public class AdaptiveTrackSelection {
    public static class Factory {
        /**
         * Meter ignored here.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
