/*
 * Pairs a choice key with its text; TestQuestion holds a list of these.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ChoiceOption {
    @SerializedName("key")
    private String key;
    @SerializedName("text")
    private String text;

    public String getKey() { return key; }
    public String getText() { return text; }
}
