/*
 * Holds an admin user id and a status string, of which only status can be read and set.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class GreetStatus {
    @SerializedName("admin_user_id")
    private String adminUserId;
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
