/*
 * Gson reply with one boxed ok flag, which stays null when the reply lacks the key.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 通用成功响应
 */
public class OkResponse {
    @SerializedName("ok")
    private Boolean ok;
    public Boolean getOk() { return ok; }
}
