package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** Stand-in for the player library's player states and events: EventListener is what MainActivity adds. */
public interface Player {
    /**
     * The library also defines STATE_ENDED, value 4; this stub has no ended state.
     */
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;

    interface EventListener {
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
        void onPlayerError(ExoPlaybackException error);
        void onSeekProcessed();
        void onLoadingChanged(boolean isLoading);
        void onTimelineChanged(Timeline timeline, Object manifest);
        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);
        void onRepeatModeChanged(int repeatMode);
        void onPositionDiscontinuity(int reason);
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
