package com.dorveria.handshake.mentorboard.model;

import com.google.gson.annotations.SerializedName;

/**
 * A city on the "hot_cities" board, offered first in the city filter.
 */
public class HotCity {
    @SerializedName("name")
    private String name;

    public String name() {
        return name;
    }
}
