package com.google.android.exoplayer2.trackselection;

/** Stand-in for the player library's track selector, handed to the player's factory. */
public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory selectionFactory) {
    }
}
