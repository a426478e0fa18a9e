/*
 * Upload credentials from the server: a token, an upload URL and a domain, of which token and
 * domain have getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UploadToken {
    @SerializedName("token")
    private String token;
    @SerializedName("upload_url")
    private String uploadUrl;
    @SerializedName("domain")
    private String domain;

    public String getDomain() {
        return domain;
    }

    public String getToken() {
        return token;
    }
}
