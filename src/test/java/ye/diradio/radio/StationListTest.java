/*
 * Robolectric tests of the station list. They cover loading from the server, caching in
 * RadioDatabase with a refresh time, falling back to the cache, category and search filters,
 * favourites, row layouts and logo loading. They also check RadioDatabase and
 * Station.getShortCategory directly. To force a refresh, a test sets last_update_radio two days
 * back with refreshDue, past the one-day limit in AppUtils.isUpdateNeeded, then waits with
 * awaitCached. Two tests hold AsyncTask work in a PausedExecutorService so they can destroy the
 * activity before that work runs.
 */
package ye.diradio.radio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StandInServer;
import ye.diradio.radio.yemen.R;

@RunWith(RobolectricTestRunner.class)
public class StationListTest extends AppHarness {
    /**
     * 86,400,000 milliseconds, the same one-day limit AppUtils uses.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static StationList cached() {
        RadioDatabase database = RadioDatabase.getInstance(app());
        // Opens and closes the singleton around the read, so the test sees what has been written
        // to the file.
        database.open();
        StationList list = database.getStationList();
        database.close();
        return list;
    }

    /** Makes the last refresh two days old; returns that stale time. */
    static String refreshDue() {
        // Example: at time T this stores T − 172,800,000, so isUpdateNeeded sees a two-day gap and
        // returns true.
        String stale = String.valueOf(Long.parseLong(AppUtils.currentTimestamp()) - 2 * DAY);
        AppUtils.putString(app(), "last_update_radio", stale);
        return stale;
    }

    /** Waits until the cache is marked successful with a refresh time other than before. */
    static void awaitCached(String before) {
        // The flag may still be true from an earlier load, so only a changed refresh time shows
        // that a new cache write finished.
        await(() -> AppUtils.getBoolean(app(), "cache_radio_successful")
                && !Objects.equals(AppUtils.getString(app(), "last_update_radio"), before));
    }

    @Test
    public void loadsFromServerCachesTheListAndRefreshesADayLater() {
        launch();
        assertEquals(7, grid().getCount());
        awaitCached(null);
        // Others comes first. The long category appears shortened in the list.
        assertEquals(asList("Others", "Music", "News", "Traditional Songs and Poe.."), cached().categories);
        assertFalse(AppUtils.isUpdateNeeded(app()));
        String stale = refreshDue();
        // Background tasks wait in the executor until runAll. The second activity is destroyed
        // between its load and the rest of its work, yet the cache still gets all 7 stations and a
        // new time.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        background.runAll();
        awaitCached(stale);
        assertEquals(7, cached().stations.size());
    }

    @Test
    public void loadFallsBackToTheCacheAndElseTellsOfNoNetwork() throws Exception {
        launch();
        awaitCached(null);
        // With the server stopped and a refresh due, the launch shows the 7 cached stations and no
        // message.
        StandInServer.stop();
        refreshDue();
        launch();
        assertEquals(7, grid().getCount());
        assertEquals(View.GONE, view(R.id.txt_message).getVisibility());

        // Clearing the singleton and deleting radio.db removes the cache. Offline with nothing
        // cached, both the message and the toast report no network.
        setStatic(RadioDatabase.class, "instance", null);
        app().deleteDatabase("radio.db");
        noNetwork();
        launch();
        assertEquals(activity.getString(R.string.no_network_connection_message), ((TextView) view(R.id.txt_message)).getText().toString());
        assertEquals(activity.getString(R.string.no_network_connection_toast), lastToast());
    }

    @Test
    public void categoryPopupFiltersTheGrid() {
        launch();
        click(R.id.img_category);
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("All (7 stations)", menu.getItem(0).getTitle().toString());
        // Item 0 is All with its count. Item 2 is Music, which holds 2 stations, and picking All
        // again restores 7.
        popup.getOnMenuItemClickListener().onMenuItemClick(menu.getItem(2));
        awaitLoaded();
        assertEquals("Music", ((TextView) view(R.id.txt_title)).getText().toString());
        assertEquals(2, grid().getCount());
        popup.getOnMenuItemClickListener().onMenuItemClick(menu.getItem(0));
        awaitLoaded();
        assertEquals(7, grid().getCount());
    }

    @Test
    public void searchKeepsMatchingNamesInAnyCase() {
        launch();
        click(R.id.img_search);
        assertEquals(View.VISIBLE, view(R.id.layout_search).getVisibility());
        EditText input = view(R.id.edt_search);
        // Case is ignored and the trailing space makes no difference: "RADIO " keeps only Aden
        // Radio, and empty text restores all 7.
        input.setText("RADIO ");
        assertEquals(1, grid().getCount());
        assertEquals("Aden Radio", ((Station) grid().getItemAtPosition(0)).name);
        input.setText("");
        assertEquals(7, grid().getCount());
        // Closing the search brings back the title bar and the All title.
        click(R.id.img_close);
        assertEquals(View.VISIBLE, view(R.id.layout_title).getVisibility());
        assertEquals("All (7 stations)", ((TextView) view(R.id.txt_title)).getText().toString());
    }

    @Test
    public void favouritesAreAddedListedRemovedAndKeptOverARefresh() {
        launch();
        awaitCached(null);
        click(R.id.img_favourite);
        // Before any favourite is added, the button opens an alert titled Favourite.
        assertEquals("Favourite", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        longPressStation(grid(), 1);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Confirming the long-press on station 1 queues the write in the held executor. The
        // activity is destroyed before the write runs, and its toast still appears once the queued
        // work and the looper have run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        background.runAll();
        // Restores the normal executor for the launches that follow.
        ShadowPausedAsyncTask.overrideExecutor(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added Aden Radio to Favourite", lastToast());
        // A refresh after the favourite was added keeps it: the favourites store still holds
        // Aden's URL, and row 1 of the new cache is marked favourite 1.
        String stale = refreshDue();
        launch();
        awaitCached(stale);
        RadioDatabase database = RadioDatabase.getInstance(app());
        database.open();
        assertTrue(database.isFavourite("http://stations.example/streams/aden"));
        database.close();
        assertEquals(1, cached().stations.get(1).favourite);

        click(R.id.img_favourite);
        awaitLoaded();
        // The favourite button now lists just that station. Removing it with a long-press empties
        // the grid and clears the mark in the cached row.
        assertEquals(1, grid().getCount());
        longPressStation(grid(), 0);
        assertEquals("Remove from Favourite", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitLoaded();
        assertEquals(0, grid().getCount());
        assertEquals(0, cached().stations.get(1).favourite);
    }

    @Test
    public void modeAndThemeButtonsSwapTheRowLayouts() {
        launch();
        // List mode hides the grid, shows the full category name and uses black list rows under
        // the default theme.
        click(R.id.layout_mode);
        ListView list = view(R.id.list_radio);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        assertEquals(R.drawable.ic_grid, drawableId(view(R.id.img_mode).getBackground()));
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Traditional Songs and Poetry of Hadramout", ((TextView) row.findViewById(R.id.txt_category)).getText().toString());
        assertEquals(R.drawable.btn_black_list, drawableId(row.findViewById(R.id.layout_row).getBackground()));

        // The privacy button switches to the night icon and white rows, which also hold in grid
        // mode.
        click(R.id.layout_privacy);
        assertEquals(R.drawable.ic_night, drawableId(view(R.id.img_privacy).getBackground()));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.btn_white, drawableId(row.findViewById(R.id.layout_row).getBackground()));
        click(R.id.layout_mode);
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals(R.drawable.btn_white, drawableId(grid().getAdapter().getView(0, null, grid()).getBackground()));
    }

    @Test
    public void gridRowsShowTheNameUntilTheLogoLoads() {
        launch();
        // Tile 1's logo loads, so its name hides once the image shows. Tile 3's logo fails, so its
        // name stays and the image stays INVISIBLE.
        View loaded = grid().getChildAt(1);
        View broken = grid().getChildAt(3);
        assertEquals(View.VISIBLE, loaded.findViewById(R.id.txt_name).getVisibility());
        assertEquals(View.INVISIBLE, loaded.findViewById(R.id.img_logo).getVisibility());
        await(() -> loaded.findViewById(R.id.img_logo).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, loaded.findViewById(R.id.txt_name).getVisibility());
        assertEquals(View.VISIBLE, broken.findViewById(R.id.txt_name).getVisibility());
        assertEquals(View.INVISIBLE, broken.findViewById(R.id.img_logo).getVisibility());
    }

    @Test
    public void databaseKeepsStationsAndFavourites() {
        RadioDatabase database = RadioDatabase.getInstance(app());
        database.open();
        ArrayList<Station> stations = new ArrayList<>();
        // Three stations, two in News and one with an empty category. Categories come back as
        // Others, then each in first-seen order once, with the empty one kept.
        for (String category : asList("News", "", "News")) {
            Station station = new Station();
            station.name = "S" + stations.size();
            station.streamUrl = "http://s/" + stations.size();
            station.category = category;
            stations.add(station);
        }
        assertEquals(3, database.insertStations(stations));
        assertEquals(asList("Others", "News", ""), database.getStationList().categories);
        assertFalse(database.isFavourite("http://s/1"));
        database.addFavourite("http://s/1");
        // setFavourite marks the station row and returns the number of rows changed, 1 here.
        assertEquals(1, database.setFavourite("http://s/1", 1));
        assertEquals(asList("http://s/1"), database.getFavouriteUrls());
        assertEquals(1, database.getStationList().stations.get(1).favourite);
        database.removeFavourite("http://s/1");
        assertFalse(database.isFavourite("http://s/1"));
        database.close();
    }

    @Test
    public void shortCategoryKeepsUpTo26Characters() {
        Station station = new Station();
        // "Twenty six characters long" is exactly 26 characters, so it is kept whole.
        station.category = "Twenty six characters long";
        assertEquals(station.category, station.getShortCategory());
        station.category = "Twenty four characters   and more";
        // The longer text is cut to its first 24 characters, the two trailing spaces are dropped,
        // and ".." is added.
        assertEquals("Twenty four characters..", station.getShortCategory());
    }
}
