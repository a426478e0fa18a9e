/*
 * Gson-mapped appointment response; any key missing from the JSON leaves its boxed field null
 * rather than false.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class AppointmentResult {

    @SerializedName("is_appointment")
    private Boolean isAppointment;

    @SerializedName("ok")
    private Boolean ok;

    @SerializedName("review_status")
    private String reviewStatus;

    @SerializedName("status")
    private String status;
}
