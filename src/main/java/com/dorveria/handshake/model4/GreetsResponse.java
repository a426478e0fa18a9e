/*
 * Wraps the "greets" array as a list of GreetItem, which is null if the key is absent.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreetsResponse {
    @SerializedName("greets")
    private List<GreetItem> greets;
}
