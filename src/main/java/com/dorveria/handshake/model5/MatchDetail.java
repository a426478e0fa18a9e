/*
 * Match record parsed by Gson that nests a UserPreview under user_profile; only the id is readable
 * through a getter.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class MatchDetail {
    @SerializedName("a_id")
    private String aId;
    @SerializedName("id")
    private String id;
    /** User Profile，包括用户头像和昵称。 */
    @SerializedName("user_profile")
    private UserPreview userProfile;

    public String getId() { return id; }
}
