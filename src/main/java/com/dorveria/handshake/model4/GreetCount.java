/*
 * Holds a greet count and the last greet date string, and setCount lets code change the count
 * after Gson has parsed it.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class GreetCount {
    @SerializedName("count")
    private Integer count;
    @SerializedName("last_greet_date")
    private String lastGreetDate;

    public Integer getCount() {
        return count;
    }

    public String getLastGreetDate() {
        return lastGreetDate;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
