/*
 * Gson body for the POST that adds a study room member, carrying only the role string.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 成员角色请求
 */
public class MemberRoleRequest {
    @SerializedName("role")
    private String role;
public void setRole(String role) { this.role = role; }
}
