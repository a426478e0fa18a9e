package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * Uses the same JSON keys as GroupStage. AccountApi.getAbTestGroup returns it.
 */
public class AbTestGroup {
    @SerializedName("group")
    private String group;
    @SerializedName("name")
    private String name;
    @SerializedName("stage_id")
    private String stageId;

    public String getGroup() {
        return group;
    }

    public String getStageId() {
        return stageId;
    }

    /**
     * The group is the variant the user was put in.
     */
    public String getVariant() {
        return group;
    }
}
