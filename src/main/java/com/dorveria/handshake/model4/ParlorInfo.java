/*
 * Smaller parlor view with an id, name, intro, statics, questions and status, all readable through
 * getters except intro.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("intro")
    private String intro;

    @SerializedName("name")
    private String name;

    @SerializedName("parlor_statics")
    private ParlorStatics parlorStatics;

    @SerializedName("questions")
    private List<String> questions;

    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ParlorStatics getParlorStatics() {
        return parlorStatics;
    }

    /**
     * Returns the parsed list itself, so changes made by the caller alter this object. It is null
     * if the key was absent.
     */
    public List<String> getQuestions() {
        return questions;
    }

    public String getStatus() {
        return status;
    }
}
