/*
 * Equality helpers for chat notices: two notices are equal when the unread count and the avatar,
 * gender and nickname of the user info all match.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import com.dorveria.handshake.api.model.ToUserProfile
import com.dorveria.handshake.feature.bar.utils.BarChatNotice

fun areItemsTheSame(oldItem: BarChatNotice, newItem: BarChatNotice) = areContentsTheSame(oldItem, newItem)

private fun areContentsTheSame(oldItem: BarChatNotice, newItem: BarChatNotice) =
    oldItem.unreadCount == newItem.unreadCount &&
            isSameUser(oldItem.coffeeChat, newItem.coffeeChat)

/**
 * A null other compares all its fields as null, so it matches only a profile whose three user info
 * fields are all null.
 */
private fun isSameUser(profile: ToUserProfile, other: ToUserProfile?) =
    profile.userInfo?.avatar == other?.userInfo?.avatar &&
            profile.userInfo?.gender == other?.userInfo?.gender &&
            profile.userInfo?.nickname == other?.userInfo?.nickname
