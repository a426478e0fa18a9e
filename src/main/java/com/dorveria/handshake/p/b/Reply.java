package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 留言回复信息
 */
public class Reply {
    /**
     * account
     */
    @SerializedName("account")
    private UserInfo account;

    /**
     * content
     */
    @SerializedName("content")
    private String content;
}
