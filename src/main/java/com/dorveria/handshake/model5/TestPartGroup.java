/*
 * Named group of TestPart entries, the element type of the list in TestPartGroupsResponse.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestPartGroup {
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("test_parts")
    private List<TestPart> testParts;
}
