/*
 * Maps the same three keys as AbTestGroup, group, name and stage_id, but declares no accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class GroupStage {
    @SerializedName("group")
    private String group;
    @SerializedName("name")
    private String name;
    @SerializedName("stage_id")
    private String stageId;
}
