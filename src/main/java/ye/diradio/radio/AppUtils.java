/*
 * Static helpers with no state of their own. Each preference read or write reopens the same
 * private SharedPreferences file, radio_preferences, so a value written through one method is seen
 * by the matching getter anywhere in the app. fetchText blocks for the whole request, so callers
 * run it off the main thread. isUpdateNeeded parses last_update_radio as a count of milliseconds,
 * the form currentTimestamp returns.
 */
package ye.diradio.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's one preference store, the network state, plain GETs and the station list's refresh time.
 */
public class AppUtils {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("radio_preferences", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees the value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * A key never stored reads as 0, so a counter that was never written starts from zero.
     */
    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A key never stored reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and the manager itself may be
        // null; both cases count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The body of a GET as UTF-8 text; null on any failure, an answer other than 200 included.
     */
    public static String fetchText(String address) {
        HttpURLConnection connection = null;
        try {
            // A malformed address, an unreachable host or a timeout throws here or below, and the
            // catch turns it into null.
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten seconds each for connecting and for every wait on a read, so a stalled server
            // cannot hold the caller forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request. Any other status, 204 included, returns null
            // before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies in chunks of up to 8192 bytes until read returns -1. For example, a
                // 20,000-byte body could come in reads of 8192, 8192 and 3616.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * True when the station list was never refreshed, or last refreshed a day or more ago.
     */
    public static boolean isUpdateNeeded(Context context) {
        String lastUpdate = getString(context, "last_update_radio");
        try {
            // Example: a time stored two days ago gives 172,800,000 ≥ 86,400,000, so the result is
            // true. One stored an hour ago gives 3,600,000, so false. A time in the future gives a
            // negative gap, so false.
            return lastUpdate == null || System.currentTimeMillis() - Long.parseLong(lastUpdate) >= DAY_MILLIS;
        } catch (NumberFormatException e) {
            // Stored text that is not a whole number is treated like a list that was never
            // refreshed.
            return true;
        }
    }
}
