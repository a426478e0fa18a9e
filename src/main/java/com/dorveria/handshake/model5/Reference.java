/*
 * Pairs a kind string with a subject string, which Gson binds to the matching JSON keys.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class Reference {
    @SerializedName("kind")
    private String kind;

    @SerializedName("subject")
    private String subject;
}
