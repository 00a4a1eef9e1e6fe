/*
 * Keeps the application context in a static field, set in onCreate, so classes without a Context
 * can reach preferences.
 */
package ye.diradio.radio;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext(); 
    }
}
