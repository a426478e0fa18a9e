/*
 * Read-only JSON view of one card entry: a name, a count and a plus_time value.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CardItem {
    @SerializedName("name")
    private String name;
    @SerializedName("num")
    private Integer num;
    /**
     * These Integer wrappers stay null when the JSON omits the key, so check before unboxing.
     */
    @SerializedName("plus_time")
    private Integer plusTime;

    public String getName() {
        return name;
    }

    public Integer getNum() {
        return num;
    }

    public Integer getPlusTime() {
        return plusTime;
    }
}
