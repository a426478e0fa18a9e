package com.dorveria.handshake.coreapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * A crowd member's speaking allowance in a group chat room (RoomApi.getSpeakQuota): chances
 * left, the seconds to wait between two messages, and whether a report has muted the member.
 */
public class SpeakQuota {
    @SerializedName("remaining_count")
    private Integer remainingCount;
    @SerializedName("speak_interval")
    private Integer speakInterval;
    @SerializedName("is_muted_by_report")
    private Boolean mutedByReport;

    public Integer getRemainingCount() {
        return remainingCount;
    }

    public void setRemainingCount(Integer remainingCount) {
        this.remainingCount = remainingCount;
    }

    public Integer getSpeakInterval() {
        return speakInterval;
    }

    public Boolean getMutedByReport() {
        return mutedByReport;
    }

    public void setMutedByReport(Boolean mutedByReport) {
        this.mutedByReport = mutedByReport;
    }
}
