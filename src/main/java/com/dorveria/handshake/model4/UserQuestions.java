/*
 * A user's avatar and nickname with the list of question strings under user_questions.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserQuestions {
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_questions")
    private List<String> userQuestions;

}
