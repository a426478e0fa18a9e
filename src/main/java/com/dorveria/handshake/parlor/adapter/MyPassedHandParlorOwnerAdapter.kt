/*
 * Binds a data-backed list of greet items to passed-hand parlor owner rows, inflating one row
 * layout per item.
 */
package com.dorveria.handshake.parlor.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.parlor.view.viewholder.MyPassedHandParlorOwnerItemViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

class MyPassedHandParlorOwnerAdapter(
        private val pageId: Int?, private val adminAccountList: ListModel<GreetItem>?, saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<GreetItem, MyPassedHandParlorOwnerItemViewHolder>(adminAccountList, saAppViewScreenHelper) {

    override fun onBindViewHolder(holder: MyPassedHandParlorOwnerItemViewHolder, position: Int) {
        // Reads straight from the list's dataList rather than through the base adapter's getItem,
        // so a null list or dataList binds a null item.
        val greetItem = adminAccountList?.dataList?.get(position)
        // The last flag is true only at the final position: with five items, position 4 gets true
        // and 0 to 3 get false.
        holder.updateView(pageId, greetItem, position == itemCount - 1)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPassedHandParlorOwnerItemViewHolder {
        val view = LayoutInflaterUtils.inflate(R.layout.item_my_passedhand_parlor_owners, parent)
        return MyPassedHandParlorOwnerItemViewHolder(view)
    }

}
