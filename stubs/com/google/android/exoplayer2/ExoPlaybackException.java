package com.google.android.exoplayer2;

/** Stand-in for the player library's playback error, handed to Player.EventListener.onPlayerError. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
