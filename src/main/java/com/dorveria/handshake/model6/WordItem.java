/*
 * Gson-mapped pair of a uid and a word string.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class WordItem {
    @SerializedName("uid")
    private String uid;
    @SerializedName("word")
    private String word;
}
