package com.dorveria.handshake.feature.maskedball.controller.helper

import com.google.gson.annotations.SerializedName

/**
 * 亲密度评分的请求
 */
class CloseGradeRequest(
    /**
     * 评分人 ID
     */
    @SerializedName("from_user_id")
    val fromUserId: String,

    /**
     * 被评人 ID
     */
    @SerializedName("to_user_id")
    val toUserId: String,

    /**
     * 评分
     */
    @SerializedName("close_grade")
        var closeGrade: Float)
