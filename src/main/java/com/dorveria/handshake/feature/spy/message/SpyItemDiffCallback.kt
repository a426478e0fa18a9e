/*
 * Matches member entries by user id. Contents count as unchanged only when both avatar and
 * position are equal, so a shifted position triggers a re-bind.
 */
package com.dorveria.handshake.feature.spy.message

import androidx.recyclerview.widget.DiffUtil

internal class SpyItemDiffCallback : DiffUtil.ItemCallback<SpyItem>() {
    override fun areItemsTheSame(oldItem: SpyItem, newItem: SpyItem): Boolean =
        oldItem.spyUser.userId == newItem.spyUser.userId

    override fun areContentsTheSame(oldItem: SpyItem, newItem: SpyItem): Boolean =
        oldItem.spyUser.avatar == newItem.spyUser.avatar &&
        oldItem.position == newItem.position
}
