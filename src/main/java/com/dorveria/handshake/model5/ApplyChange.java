/*
 * Request body of two Boolean flags set through setters; because they are boxed, a flag never set
 * stays null rather than false.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ApplyChange {
    @SerializedName("is_canceled")
    private Boolean isCanceled;
    @SerializedName("is_change")
    private Boolean isChange;

    public void setIsCanceled(Boolean isCanceled) { this.isCanceled = isCanceled; }
    public void setIsChange(Boolean isChange) { this.isChange = isChange; }
}
