/*
 * Holds two lists read from JSON: durations as id-and-name pairs and labels as Named entries. Each
 * list is null when its key is absent and empty when the reply sends [].
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DurationLabels {
    @SerializedName("durations")
    private List<IdNameItem> durations;
    @SerializedName("labels")
    private List<Named> labels;

    public List<IdNameItem> getDurations() {
        return durations;
    }

    public List<Named> getLabels() {
        return labels;
    }
}
