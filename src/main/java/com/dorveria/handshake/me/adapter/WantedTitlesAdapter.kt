/*
 * Shows each `UserCard` of a nullable list as one row. Every row uses the same layout and holder,
 * and a null list counts as zero rows.
 */
package com.dorveria.handshake.me.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterWantedTitlesListItemViewHolder

class WantedTitlesAdapter(private val items:List<UserCard>?) : RecyclerView.Adapter<BaseViewHolder>() {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A null list binds nothing, and the `as?` cast skips holders of another class.
        items?.get(position)?.let {
            (holder as? PersonalCenterWantedTitlesListItemViewHolder)?.updateView(it)
        }

    }

    override fun getItemCount(): Int {
        // A null list yields 0, so RecyclerView never asks to bind any position.
        return items?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // There is a single view type, so `viewType` is ignored.
        val view = LayoutInflaterUtils.inflate(R.layout.personal_center_wanted_title_item, parent)
        return PersonalCenterWantedTitlesListItemViewHolder(view)
    }

}
