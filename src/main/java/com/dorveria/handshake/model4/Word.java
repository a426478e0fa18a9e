/*
 * Wraps one word string read from the JSON key word.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Word {
    @SerializedName("word")
    private String word;

    public String getWord() {
        return word;
    }
}
