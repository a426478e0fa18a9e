/*
 * Wraps one integer count decoded from the JSON key count.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class CountResponse {
    @SerializedName("count")
    private Integer count;
}
