/*
 * Top-level response pairing an ok flag with the list of TestPartGroup entries.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestPartGroupsResponse {
    @SerializedName("ok")
    private Boolean ok;
    @SerializedName("test_part_groups")
    private List<TestPartGroup> testPartGroups;
}
