package unnamed;

import android.content.Context;

/** Stand-in for the player library's data source factory: hands the user agent on to the player. */
public class iv {
    public final String userAgent;

    public iv(Context context, String userAgent, it bandwidthMeter) {
        this.userAgent = userAgent;
    }
}
