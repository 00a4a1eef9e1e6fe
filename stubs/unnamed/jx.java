package unnamed;

import android.content.Context;
import android.os.Build;

/** Stand-in for the player library's utilities: a(context, name) makes the user agent. */
public class jx {
    public static String a(Context context, String applicationName) {
        return applicationName + " (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
