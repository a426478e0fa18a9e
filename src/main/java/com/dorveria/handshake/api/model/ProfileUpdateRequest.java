package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of UserService.updateUserInfo; the date of birth goes under the key UserDetail reads it from.
 */
public class ProfileUpdateRequest {
    @SerializedName("birthday")
    private String dateOfBirth;

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
