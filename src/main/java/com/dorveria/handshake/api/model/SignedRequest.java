/*
 * Carries a client id, timestamp, nonce and signature alongside the current, drive and end dates,
 * all as strings under their JSON keys.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Signature data together with timestamps and dates.
 */
public class SignedRequest {
    @SerializedName("client_id")
    private String clientId;

    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Stored as given; nothing here generates or checks the nonce or the signature.
     */
    @SerializedName("nonce")
    private String nonce;

    @SerializedName("signature")
    private String signature;

    @SerializedName("date_now")
    private String dateNow;

    @SerializedName("date_drive")
    private String dateDrive;

    @SerializedName("date_end")
    private String dateEnd;
}
