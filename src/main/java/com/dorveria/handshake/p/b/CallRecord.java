/*
 * Gson-mapped record of one phone call, with every field bound to its snake_case JSON key. Call,
 * ring, start and release times stay as raw strings, so any date parsing falls to the reader.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class CallRecord {
    @SerializedName("call_id")
    private String callId;

    @SerializedName("call_time")
    private String callTime;

    @SerializedName("call_type")
    private Integer callType;

    @SerializedName("id")
    private Integer id;

    @SerializedName("origin_no")
    private String originNo;

    @SerializedName("out_id")
    private String outId;

    @SerializedName("partner_key")
    private String partnerKey;

    @SerializedName("peer_no")
    private String peerNo;

    @SerializedName("phone_no")
    private String phoneNo;

    /**
     * Boxed Integer: null when the key is absent, which is distinct from a cause of zero.
     */
    @SerializedName("release_cause")
    private Integer releaseCause;

    @SerializedName("release_dir")
    private Integer releaseDir;

    @SerializedName("release_time")
    private String releaseTime;

    @SerializedName("ring_time")
    private String ringTime;

    @SerializedName("secret_no")
    private String secretNo;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("sub_id")
    private Integer subId;
}
