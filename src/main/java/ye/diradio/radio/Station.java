package ye.diradio.radio;

import unnamed.JsonField;

public class Station {
    @JsonField(name = "name")
    public String name = "";
    @JsonField(name = "logo")
    public String logoUrl = "";
    @JsonField(name = "url")
    public String streamUrl = "";
    @JsonField(name = "category")
    public String category = "";
    public int type = 0;
    public int favourite;

    /**
     * Over 26 characters is cut to 25, trimmed and ended with "..", e.g. 30 characters become at
     * most 27.
     */
    public String getShortCategory() {
        if (category!=null && category.length() > 26) {
            return category.substring(0, 25).trim() + "..";
        }
        return category;
    }
}
