/*
 * Gson model holding a single "auth_approach" string field.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class AuthApproachInfo {

    @SerializedName("auth_approach")
    private String authApproach;

}
