/*
 * Holds two Gson-mapped lists under the JSON keys "mentor_uids" and "bind_rels".
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BindRelations {
    @SerializedName("mentor_uids")
    private List<String> mentorUids;

    @SerializedName("bind_rels")
    private List<MentorBinding> bindRels;

    /**
     * Replaces the list reference as given; mentorUids has no setter of its own.
     */
    public void setBindRels(List<MentorBinding> bindRels) {
        this.bindRels = bindRels;
    }

}
