/*
 * Holds the JSON reply describing the user's bus together with its station, the session time
 * window, and the open, ended and participation flags, all filled by Gson through the serialized
 * names.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's bus station session.
 */
public class BusStationSession {
    @SerializedName("bus")
    private RideSession bus;

    @SerializedName("station")
    private StationDetail station;

    @SerializedName("time_begin")
    private String timeBegin;

    @SerializedName("time_end")
    private String timeEnd;

    /**
     * Boxed Boolean, so it stays null rather than false when the key is absent.
     */
    @SerializedName("is_ended")
    private Boolean isEnded;

    @SerializedName("is_open")
    private Boolean isOpen;

    @SerializedName("is_participate")
    private Boolean isParticipate;

    @SerializedName("user_avatars")
    private List<AvatarItem> userAvatars;
}
