/*
 * Gson model holding one nullable Float read from appointment_limit.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class AppointmentLimit {

    @SerializedName("appointment_limit")
    private Float appointmentLimit;

}
