/*
 * Result of a station query: the stations plus their distinct short categories.
 */
package ye.diradio.radio;

import java.util.ArrayList;

public class StationList {
    ArrayList<Station> stations = new ArrayList<>();
    ArrayList<String> categories = new ArrayList<>();
}
