/*
 * Gson binding for upload details: a domain, a token and an upload URL, all strings.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class UploadToken {
    @SerializedName("domain")
    private String domain;

    @SerializedName("token")
    private String token;

    @SerializedName("upload_url")
    private String uploadUrl;

}
