package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Stand-in for the player library's data source factory: hands the user agent on to the player. */
public class DefaultDataSourceFactory {
    public final String userAgent;

    /**
     * Context and meter are ignored here.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }
}
