/*
 * Binds one tag and its HelperInfo entries from JSON through Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HelperTag {
    @SerializedName("tag_name")
    private String tagName;

    /**
     * helper_num comes straight from JSON, and nothing ties it to the size of helpers.
     */
    @SerializedName("helper_num")
    private Integer helperNum;

    @SerializedName("tag_id")
    private String tagId;

    @SerializedName("helpers")
    private List<HelperInfo> helpers;

}
