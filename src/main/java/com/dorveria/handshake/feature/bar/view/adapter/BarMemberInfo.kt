/*
 * Reads the avatar url and gender from a visit's user profile, giving null when the profile is
 * missing.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import com.dorveria.handshake.api.model.CafeVisit

fun CafeVisit.getAvatarUrl(): String? {
    return this.readAvatarUrl()
}

fun CafeVisit.getGender(): Int? {
    return this.readGender()
}

private fun CafeVisit.readAvatarUrl(): String? {
    return userProfile?.avatar
}

private fun CafeVisit.readGender(): Int? {
    return userProfile?.gender
}
