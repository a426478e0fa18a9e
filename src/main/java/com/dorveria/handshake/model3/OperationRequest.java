/*
 * A request body pairing an operation name, op, with a user id, both set through setters and
 * written as strings.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

/**
 * 操作请求体
 */
public class OperationRequest {
    @SerializedName("op")
    private String op;

    @SerializedName("user_id")
    private String userId;

    public void setOp(String op) {
        this.op = op;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
