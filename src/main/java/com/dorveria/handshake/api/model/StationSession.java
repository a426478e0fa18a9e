/*
 * Holds the user's session window with two nested stations, truth and mindset, plus flags for
 * open, ended, truth ended and mindset participation, and the user avatars shown with it.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's station session with truth and mindset stations.
 */
public class StationSession {
    @SerializedName("time_begin")
    private String timeBegin;

    @SerializedName("time_end")
    private String timeEnd;

    @SerializedName("truth_station")
    private StationDetail truthStation;

    @SerializedName("mindset_station")
    private StationDetail mindsetStation;

    @SerializedName("is_ended")
    private Boolean isEnded;

    @SerializedName("is_open")
    private Boolean isOpen;

    /**
     * Tracks the truth station apart from the overall is_ended flag.
     */
    @SerializedName("is_truth_ended")
    private Boolean isTruthEnded;

    @SerializedName("is_participate_mindset_station")
    private Boolean isParticipateMindsetStation;

    @SerializedName("user_avatars")
    private List<AvatarItem> userAvatars;
}
