/*
 * Wraps a single ok flag, which is null, not false, when the key is absent.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class OkResponse {
    //  请求是否成功
    @SerializedName("ok")
    private Boolean ok;
}
