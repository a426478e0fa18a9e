/*
 * Request body with one "auth_approach" string, sent by AccountService.unbindWeixin as the body of
 * its DELETE request.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class AuthApproachRequest {

    @SerializedName("auth_approach")
    private String authApproach;

    public void setAuthApproach(String authApproach) {
        this.authApproach = authApproach;
    }

    public String getAuthApproach() {
        return authApproach;
    }
}
