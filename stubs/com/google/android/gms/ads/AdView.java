package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's banner view. No ad service is rebuilt: it serves no ad, so every load
 * tells the listener that it failed (error code 3, no fill).
 */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            // Fails synchronously here; the SDK reports later.
            listener.onAdFailedToLoad(3);
        }
    }

    /** There is no ad to resume. */
    public void resume() {
    }
}
