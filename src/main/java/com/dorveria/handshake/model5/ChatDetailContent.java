package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * Where a user lives (NewsInfo.userInfo): country, province and city as the server names them.
 */
public class ChatDetailContent {
    @SerializedName("country")
    private String country;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
