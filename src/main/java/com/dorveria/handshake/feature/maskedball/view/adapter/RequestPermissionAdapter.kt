/*
 * Binds permission groups from a shared list model into grid items. The base adapter supplies
 * items through getItem and receives a new SensorsEventParams, and each holder is built with the
 * page id fixed at construction.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.PermissionGroup
import com.dorveria.handshake.feature.maskedball.view.viewholder.RequestPermissionViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * 请求权限的 Adapter
 *
 */
class RequestPermissionAdapter(dataHelper: ListModel<PermissionGroup>, private val pageId: Int)
    : BaseDataAdapter<PermissionGroup, RequestPermissionViewHolder>(dataHelper, SensorsEventParams()) {

    override fun onBindViewHolder(viewHolder: RequestPermissionViewHolder, position: Int) {
        // The holder gets the value carried by the item at this position, together with its
        // zero-based index.
        viewHolder.bind(getItem(position).value, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestPermissionViewHolder {
        // pageId is passed unchanged to every holder.
        return RequestPermissionViewHolder(LayoutInflaterUtils.inflate(R.layout.item_request_permission_grid, parent), pageId)
    }

}
