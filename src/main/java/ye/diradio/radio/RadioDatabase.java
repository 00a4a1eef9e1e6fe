/*
 * Wraps the SQLite file radio.db, version 1, as one shared instance with two tables: radio holds
 * each station with a favourite column, and favourite holds favourite stream URLs. Stations are
 * written with insertStations and read back by getStationList, which also builds the category
 * list. Favourites live in both places: addFavourite and removeFavourite touch only the favourite
 * table, and setFavourite touches only the radio column.
 */
package ye.diradio.radio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RadioDatabase extends DatabaseHelper {

    public static final String TAG = RadioDatabase.class.getSimpleName();
    private static RadioDatabase instance = null;

    /**
     * Built on the first call and reused afterwards, so any context passed to later calls is
     * ignored.
     */
    public static RadioDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new RadioDatabase(context, true);
        }

        return instance;
    }

    protected RadioDatabase(Context context, boolean autoCreate) {
        super(context, autoCreate);
    }

    @Override
    protected String[] getTableNames() {
        return new String[]{
                "radio",
                "favourite"
        };
    }

    @Override
    public String getDbFileName() {
        return "radio.db";
    }

    @Override
    public int getDbVersion() {
        return 1;
    }

    @Override
    protected String[] getCreateStatements() {
        // The radio columns follow the same order as the arrays in insertStations and
        // getStationList; in favourite, stream_url is the primary key, so each URL is stored at
        // most once.
        return new String[]{
                createTableSql("radio",
                        new ColumnDef("name", "TEXT NOT NULL"),
                        new ColumnDef("stream_url", "TEXT NOT NULL"),
                        new ColumnDef("logo_url", "TEXT NOT NULL"),
                        new ColumnDef("category", "TEXT NOT NULL"),
                        new ColumnDef("type", "INTEGER DEFAULT 0"),
                        new ColumnDef("favourite", "INTEGER DEFAULT 0")
                ),
                createTableSql("favourite",
                        new ColumnDef("stream_url", "TEXT PRIMARY KEY NOT NULL")
                )
        };
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * An exception while counting is printed and reported as false, the same result as an empty
     * table.
     */
    public boolean hasStations() {

        boolean has = false;

        try {
            if (count("radio", null, null) > 0) {
                has = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return has;
    }

    public boolean isFavourite(String streamUrl) {

        boolean has = false;

        try {
            // A failing query is printed and reported as not a favourite.
            if (count("favourite", "stream_url=?", new String[] {streamUrl}) > 0) {
                has = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return has;
    }

    public void addFavourite(String streamUrl) {
        insert("favourite", new String[] {"stream_url"}, new Object[] {streamUrl});
    }

    /**
     * Deletes only from the favourite table and leaves the radio.favourite column unchanged.
     */
    public void removeFavourite(String streamUrl) {
        db.delete("favourite", "stream_url=?", new String[] {streamUrl});
    }

    /**
     * Returns the stored URLs in query order; on failure it returns whatever was read before the
     * error, and the cursor is still closed.
     */
    public ArrayList<String> getFavouriteUrls() {

        ArrayList<String> urls = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query("favourite", new String[]{"stream_url"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    urls.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return urls;
    }

    /**
     * Sets the favourite column of every radio row with this URL and returns what update returns.
     */
    public int setFavourite(String streamUrl, int value) {
        return update("radio", new String[] {"favourite"}, new Object[] {value}, "stream_url=?", new String[] {streamUrl});
    }

    public StationList getStationList() {

        StationList stationList = new StationList();
        // Others is added first, so it is always the first category even when no station uses it.
        stationList.categories.add("Others");
        Cursor cursor = null;

        try {
            cursor = db.query("radio", new String[]{"name", "stream_url", "logo_url", "category", "type", "favourite"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Station station = new Station();
                    station.name = cursor.getString(0);
                    station.streamUrl = cursor.getString(1);
                    station.logoUrl = cursor.getString(2);
                    station.category = cursor.getString(3);
                    station.type = cursor.getInt(4);
                    station.favourite = cursor.getInt(5);
                    stationList.stations.add(station);
                    // Categories are compared in shortened form, so two long names that share
                    // their first 25 characters merge into one entry.
                    if(!stationList.categories.contains(station.getShortCategory())) {
                        stationList.categories.add(station.getShortCategory());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return stationList;
    }

    public int insertStations(List<Station> stations) {
        int id = 0;

        // Each station is inserted by a separate call; only the last call's result is returned,
        // and an empty list returns 0.
        for(Station station : stations) {
            id = insert("radio",
                    new String[]{"name", "stream_url", "logo_url", "category", "type", "favourite"},
                    new Object[]{station.name, station.streamUrl, station.logoUrl, station.category, station.type, station.favourite}
            );
        }

        return id;
    }
}
