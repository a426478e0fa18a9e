/*
 * Gson model pairing a service URL with a service image string.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class ServiceLink {

    @SerializedName("service_url")
    private String serviceUrl;

    @SerializedName("service_image")
    private String serviceImage;
}
