/*
 * Gson request body carrying a single string under the JSON key action.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 动作请求
 */
public class ActionRequest {
    @SerializedName("action")
    private String action;
}
