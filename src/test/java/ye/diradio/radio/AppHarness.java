/*
 * Base for the Robolectric tests. Before each test it clears three static singletons by reflection
 * and resets the sleep-timer flag, so nothing carries over from an earlier test in the same JVM,
 * then starts StandInServer. launch sets up the activity, keeps the controller for later lifecycle
 * calls and returns once the loading spinner is gone. Background work runs on real threads while
 * the main looper only moves when told, so tests poll with await after each action rather than
 * asserting at once.
 */
package ye.diradio.radio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import ye.diradio.radio.yemen.R;

/** Launches MainActivity the way the host does, against the stand-in servers, with fresh statics. */
abstract class AppHarness {
    /**
     * Replaced by every launch. Tests use it to pause, stop or destroy the current activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void freshApp() throws Exception {
        // Cleared so that getInstance builds a new database object for this test's application.
        setStatic(RadioDatabase.class, "instance", null);
        setStatic(MainActivity.class, "player", null);
        // Cleared so that Picasso builds a new singleton for this test's context.
        setStatic(Picasso.class, "singleton", null);
        MainActivity.setSleepTimerActive(false);
        StandInServer.start();
    }

    static Field staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField finds fields, private ones included, declared on that class only, not
        // inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        staticField(type, name).set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        return staticField(type, name).get(null);
    }

    static Context app() {
        return MyApplication.getAppContext();
    }

    static ShadowApplication host() {
        return shadowOf((Application) app());
    }

    static void noNetwork() {
        // A null active network makes AppUtils.isNetworkAvailable report offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitLoaded();
        return activity;
    }

    void awaitLoaded() {
        // The spinner turning GONE marks the end of loading.
        await(() -> view(R.id.prg_loading).getVisibility() == View.GONE);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** Runs the main looper, letting background work finish, until done holds; fails after 10 s. */
    static void await(BooleanSupplier done) {
        // 500 rounds, each advancing the looper clock 50 ms and sleeping 20 ms of real time, so
        // the looper clock moves 25 s in all.
        for (int i = 0; i < 500; i++) {
            advance(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads wall time, which moving the looper clock
                // alone does not.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    GridView grid() {
        return view(R.id.grid_radio);
    }

    void tapStation(int position) {
        // Calls the grid's click listener directly with no view, using position as the id too.
        grid().performItemClick(null, position, position);
    }

    void longPressStation(AdapterView<?> stations, int position) {
        // Calls the long-click listener directly with no view, so the list need not be laid out.
        stations.getOnItemLongClickListener().onItemLongClick(stations, null, position, position);
    }

    void click(int id) {
        view(id).performClick();
        // Idling runs the work the click posted to the main looper before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        // The toasts carry a custom view, and its txt_message holds the text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_message)).getText().toString();
    }

    static int drawableId(Drawable drawable) {
        // The resource id the drawable was made from, so tests compare icons by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
