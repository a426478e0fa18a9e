package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A board named after a home tab, telling whether the tab shows a red dot.
 */
public class BoardModel {
    @SerializedName("board_name")
    private String boardName;
    @SerializedName("red_dot_visible")
    private Boolean redDotVisible;

    public String getBoardName() {
        return boardName;
    }

    public Boolean getRedDotVisible() {
        return redDotVisible;
    }
}
