package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 查询是否约过此导师得状态
 */
public class AppointmentStatus {

    /**
     * is_appointment
     */
    @SerializedName("is_appointment")
    private Boolean isAppointment;

    /**
     * ok
     */
    @SerializedName("ok")
    private Boolean ok;

    /**
     * status
     */
    @SerializedName("status")
    private String status;
}
