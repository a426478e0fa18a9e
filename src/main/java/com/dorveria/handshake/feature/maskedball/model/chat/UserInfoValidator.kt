package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.model4.UserDetail

/**
 * Checks whether user profile fields are missing or invalid.
 */
object UserInfoValidator {

    /**
     * Returns true if avatar is missing, rejected, or the blank default avatar.
     */
    fun hasInvalidAvatar(userInfo: UserDetail): Boolean {
        // A rejected avatar is invalid whatever its URL. The default avatar is invalid only while
        // its review status is "blank".
        return userInfo.avatar.isNullOrBlank()
            || userInfo.avatarReviewStatus == "rejected"
            || (userInfo.avatar == "https://img.cdn.example/default-avatar"
                && userInfo.avatarReviewStatus == "blank")
    }

    /**
     * Returns true if birthday is missing or empty.
     */
    fun hasInvalidBirthday(userInfo: UserDetail): Boolean {
        return userInfo.birthday.isNullOrBlank() || userInfo.birthday == ""
    }

    /**
     * Returns true if gender is unset or equals 2.
     */
    fun isGenderValid(userInfo: UserDetail): Boolean {
        // Returns true for an unset gender or the value 2, and isInvalidUser treats true as
        // invalid.
        return userInfo.gender == null || userInfo.gender == 2
    }

    /**
     * Returns true if no location information is set (city, province, country all null).
     */
    fun hasNoLocation(userInfo: UserDetail): Boolean {
        // Counts as missing only when all three are null. An empty string counts as set.
        return userInfo.city == null && userInfo.province == null && userInfo.country == null
    }

    /**
     * Returns true if nickname is missing, rejected, or the blank default nickname.
     */
    fun hasInvalidNickname(userInfo: UserDetail): Boolean {
        return userInfo.nickname.isNullOrBlank()
            || userInfo.nicknameReviewStatus == "rejected"
            || (userInfo.nickname == "示例***"
                && userInfo.nicknameReviewStatus == "blank")
    }

    /**
     * Returns true if [userInfo] is null or any of the profile checks above matches.
     */
    fun isInvalidUser(userInfo: UserDetail?): Boolean {
        // A null user is invalid. The checks short-circuit in the listed order.
        if (userInfo == null) return true
        return hasInvalidAvatar(userInfo)
            || hasInvalidNickname(userInfo)
            || isGenderValid(userInfo)
            || hasInvalidBirthday(userInfo)
            || hasNoLocation(userInfo)
    }
}
