/*
 * Holds one party group entry: name, id, position index, member count, an avatar list, an admin id
 * and a status. Id, index, count and avatars can be read and set, so code can adjust an entry
 * after Gson parses it; name, admin id and status have no accessors at all.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartyGroup {

    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private String id;

    @SerializedName("index")
    private Integer index;

    @SerializedName("radio_member_count")
    private Integer radioMemberCount;

    @SerializedName("user_avatars")
    private List<String> userAvatars;

    @SerializedName("admin_id")
    private String adminId;

    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getRadioMemberCount() {
        return radioMemberCount;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<String> getUserAvatars() {
        return userAvatars;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRadioMemberCount(Integer radioMemberCount) {
        this.radioMemberCount = radioMemberCount;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Stores the given list reference as it is; later changes to that list show up here.
     */
    public void setUserAvatars(List<String> userAvatars) {
        this.userAvatars = userAvatars;
    }
}
