/*
 * Gson model wrapping one text string, the element type of BoardFilter.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class BoardTextValue {

    @SerializedName("text")
    private String text;

}
