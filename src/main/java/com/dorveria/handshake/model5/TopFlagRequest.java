/*
 * Request body with one boxed is_top flag, set through setIsTop.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TopFlagRequest {
    @SerializedName("is_top")
    private Boolean isTop;

    public void setIsTop(Boolean isTop) { this.isTop = isTop; }
}
