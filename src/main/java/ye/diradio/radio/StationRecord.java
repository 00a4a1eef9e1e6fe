/*
 * Plain station record that adds appId, description and repeat to the station fields.
 */
package ye.diradio.radio;

public class StationRecord {
    String name = "";
    String logoUrl = "";
    String streamUrl = "";
    String category = "";
    int type = 0;
    String appId = "";
    String description = "";
    int repeat = 0;
}
