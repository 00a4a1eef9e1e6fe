package unnamed;

import android.net.Uri;

/** Stand-in for the player library's media source: a stream URL and the factory that opens it. */
public class fx {
    public final iv dataSourceFactory;
    public final Uri uri;

    fx(iv dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /** The source's factory: a(uri) makes the source. */
    public static class a {
        private final iv dataSourceFactory;

        public a(iv dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public fx a(Uri uri) {
            return new fx(dataSourceFactory, uri);
        }
    }
}
