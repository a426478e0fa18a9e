/*
 * Holds a total count and a period count under total_stared and period_stared. Both are boxed
 * Integers with getters and setters, so code can update them after parsing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class StarStats {
    @SerializedName("total_stared")
    private Integer totalStared;
    @SerializedName("period_stared")
    private Integer periodStared;

    public Integer getPeriodStared() {
        return periodStared;
    }

    public Integer getTotalStared() {
        return totalStared;
    }

    public void setPeriodStared(Integer periodStared) {
        this.periodStared = periodStared;
    }

    public void setTotalStared(Integer totalStared) {
        this.totalStared = totalStared;
    }
}
