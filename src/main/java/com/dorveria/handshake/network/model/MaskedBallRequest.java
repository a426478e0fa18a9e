package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of MaskedBallApi.deleteApplications: the IM chat ids of the applications to remove.
 */
public class MaskedBallRequest {
    @SerializedName("em_chat_ids")
    private List<String> emChatIds;

    public void setEmChatIds(List<String> emChatIds) {
        this.emChatIds = emChatIds;
    }
}
