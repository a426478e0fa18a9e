/*
 * Request shape holding a privilege id to activate, a local time zone offset and a list of wanted
 * privileges; no setters are defined.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivilegeActivateRequest {
    @SerializedName("activate_privilege_id")
    private Integer activatePrivilegeId;
    @SerializedName("local_timezone_offset")
    private Integer localTimezoneOffset;
    @SerializedName("wanted_privileges")
    private List<String> wantedPrivileges;
}
