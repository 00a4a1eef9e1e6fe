package com.google.android.exoplayer2;

import unnamed.gh;
import unnamed.ig;

/** Stand-in for the player library's player events: t.b is the listener MainActivity adds. */
public interface t {
    interface b {
        void a(gh trackGroups, ig trackSelections);
        void a(g error);
        void d_();
        void a(boolean isLoading);
        void a(z timeline, Object manifest);
        void a(s playbackParameters);
        void b(boolean shuffleModeEnabled);
        void b(int repeatMode);
        void a(int playbackState);
        void a(boolean playWhenReady, int state);
    }
}
