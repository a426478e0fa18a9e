/*
 * Holds two choice strings for one question, one from my_choice and one from other_choice.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 投票信息
 */
public class VoteChoices {
    @SerializedName("my_choice")
    private String myChoice;
    
    @SerializedName("other_choice")
    private String otherChoice;
}
