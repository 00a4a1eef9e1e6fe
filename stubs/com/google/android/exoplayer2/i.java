package com.google.android.exoplayer2;

import android.content.Context;

import unnamed.ic;

/** Stand-in for the player library's factory: a(context, selector) makes the player. */
public class i {
    public static y a(Context context, ic trackSelector) {
        return new y();
    }
}
