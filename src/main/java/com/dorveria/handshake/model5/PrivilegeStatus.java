/*
 * Groups a list of Privilege entries with a remaining count, with no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivilegeStatus {
    @SerializedName("privileges")
    private List<Privilege> privileges;
    @SerializedName("remain_times")
    private Integer remainTimes;
}
