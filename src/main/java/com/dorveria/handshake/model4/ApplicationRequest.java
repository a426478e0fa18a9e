/*
 * Carries a type and an application id under snake_case JSON keys. It has setters and no getters,
 * so apart from Gson's reflection nothing can read the values back.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ApplicationRequest {

    @SerializedName("type")
    private String type;

    @SerializedName("application_id")
    private String applicationId;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
