/*
 * Holds a profile's avatar, nickname, gender, location, birthday and description, plus four
 * Boolean flags, all mutable and defaulting to null or true. Equality and hashing are written out
 * over the same twelve properties, so two instances are equal exactly when every field matches.
 * Because every field is a var, an instance used as a map or set key must not be changed
 * afterwards, or its hash no longer matches its bucket.
 */
package com.dorveria.handshake.profile2

import java.util.Date

class BasicInfo(
    var avatar: String? = null,
    var nickname: String? = null,
    var gender: String? = null,
    var country: String? = null,
    var province: String? = null,
    var city: String? = null,
    var birthday: Date? = null,
    var avatarPassed: Boolean = true,
    var nickNamePassed: Boolean = true,
    var allowedToChangeAge: Boolean = true,
    var allowedToChangeGender: Boolean = true,
    var description: String? = null
) {

    /**
     * Folds each field in declaration order with multiplier 31, and a null field adds 0; any new
     * property must be added here and in equals together.
     */
    override fun hashCode(): Int {
        var result = avatar?.hashCode() ?: 0
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (province?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (birthday?.hashCode() ?: 0)
        // Flags count as 1 for true and 0 for false, so an all-default instance still hashes to a
        // nonzero value.
        result = 31 * result + (if (avatarPassed) 1 else 0)
        result = 31 * result + (if (nickNamePassed) 1 else 0)
        result = 31 * result + (if (allowedToChangeAge) 1 else 0)
        result = 31 * result + (if (allowedToChangeGender) 1 else 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasicInfo) return false

        if (avatar != other.avatar) return false
        if (nickname != other.nickname) return false
        if (gender != other.gender) return false
        if (country != other.country) return false
        if (province != other.province) return false
        if (city != other.city) return false
        // Date.equals compares the exact millisecond instant, so the same calendar day at
        // different times is unequal.
        if (birthday != other.birthday) return false
        if (avatarPassed != other.avatarPassed) return false
        if (nickNamePassed != other.nickNamePassed) return false
        if (allowedToChangeAge != other.allowedToChangeAge) return false
        if (allowedToChangeGender != other.allowedToChangeGender) return false
        if (description != other.description) return false

        return true
    }

    /**
     * Prints the flags with an is- prefix that their property names lack.
     */
    override fun toString(): String {
        return "BasicInfo(avatar=$avatar, nickname=$nickname, gender=$gender, country=$country, province=$province, city=$city, birthday=$birthday, isAvatarPassed=$avatarPassed, isNickNamePassed=$nickNamePassed, isAllowedToChangeAge=$allowedToChangeAge, isAllowedToChangeGender=$allowedToChangeGender, description=$description)"
    }
}
