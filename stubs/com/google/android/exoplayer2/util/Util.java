package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/** Stand-in for the player library's utilities: getUserAgent(context, name) makes the user agent. */
public class Util {
    /**
     * Library format differs: name/version (Linux;Android release) ExoPlayerLib/version.
     */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
