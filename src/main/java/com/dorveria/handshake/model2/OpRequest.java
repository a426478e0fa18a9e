/*
 * Gson body sent when updating a user room task, holding one op string.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 操作请求
 */
public class OpRequest {
    @SerializedName("op")
    private String op;
public void setOp(String op) { this.op = op; }
}
