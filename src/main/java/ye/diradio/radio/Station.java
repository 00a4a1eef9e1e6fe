/*
 * Station entry read by Gson from the JSON keys name, logo, url and category.
 */
package ye.diradio.radio;

import com.google.gson.annotations.SerializedName;

public class Station {
    @SerializedName("name")
    public String name = "";
    @SerializedName("logo")
    public String logoUrl = "";
    @SerializedName("url")
    public String streamUrl = "";
    @SerializedName("category")
    public String category = "";
    public int type = 0;
    public int favourite;

    public String getShortCategory() {
        // A category longer than 26 characters is cut to 25 plus "..", so 30 characters become at
        // most 27.
        if (category!=null && category.length() > 26) {
            return category.substring(0, 25).trim() + "..";
        }
        return category;
    }
}
