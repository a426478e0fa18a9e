/*
 * One selectable option of a quiz question: a key paired with display text.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Choice {
    @SerializedName("key")
    private String key;
    @SerializedName("text")
    private String text;
}
