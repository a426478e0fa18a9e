package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 名片标签信息
 */
public class TitleInfo {

    /**
     * title
     */
    @SerializedName("title")
    private String title;
}
