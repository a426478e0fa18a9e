/*
 * Gson model of a province with nested city and district lists; the province name doubles as the
 * text a picker view shows for this row.
 */
package com.dorveria.handshake.profile2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province implements com.contrarywind.interfaces.IPickerViewData {
    @SerializedName("name")
    private String name;

    @Override
    public String getPickerViewText() {
        // Returns null when the JSON had no name.
        return name;
    }

    @SerializedName("city")
    private List<City> cities;

    public static class City {
        @SerializedName("name")
        private String name;

        @SerializedName("district")
        private List<District> districts;
    }

    public static class District {
        @SerializedName("name")
        private String name;
    }
}
