package com.dorveria.handshake.mentorboardv1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list response: the entries come under "data" or, from the board endpoints, under "items".
 */
public class ApiResponse<T> {
    @SerializedName("data")
    private List<T> data;

    @SerializedName("items")
    private List<T> items;

    public List<T> getData() { return data; }
    public List<T> getItems() { return items; }
    public List<T> items() { return items; }
}
