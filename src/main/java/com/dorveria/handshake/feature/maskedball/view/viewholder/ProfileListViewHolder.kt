/*
 * Shows a ProfileInfo in a nested RecyclerView. bind reuses the list's ProfileAdapter through
 * update when one is set, and creates a new adapter only on the first bind or when an adapter of
 * another type is present.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.TopicInfoAdapter as ProfileAdapter

class ProfileListViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val recycledView = findViewById<RecyclerView>(R.id.rv_profile)

    fun bind(data: ProfileInfo?) {
        val adapter = recycledView.adapter
        if (adapter is ProfileAdapter) {
            adapter.update(data)
        } else {
            recycledView.adapter = ProfileAdapter(data)
        }
    }

    /**
     * Every field may be null; ProfileAdapter receives the object as given.
     */
    class ProfileInfo(
        val nickname: String?,
        val tagList: List<String>?,
        val hobbyList: List<String>?,
        val avatarUrl: String?,
        val bio: String?
    )
}
