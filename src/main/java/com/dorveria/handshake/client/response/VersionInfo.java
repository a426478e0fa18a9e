/*
 * Gson model for the version endpoint's reply, holding the version number and URL read from the
 * JSON keys version_no and url.
 */
package com.dorveria.handshake.client.response;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("version_no")
    private String versionNo;

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return this.url;
    }

    public String getVersionNo() {
        return this.versionNo;
    }
}
