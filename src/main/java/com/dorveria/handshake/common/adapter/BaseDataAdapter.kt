/*
 * Wraps each non-null element of the provider's list in an Item and stores them as the base
 * adapter's items, once at construction and again on each updateItems call.
 */
package com.dorveria.handshake.common.adapter

import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

abstract class BaseDataAdapter<T, V: BaseViewHolder>(
        private val dataProvider: ListModel<T>?,
        protected val saAppViewScreenHelper: SensorsEventParams
) : BaseItemAdapter<BaseDataAdapter.Item<T>, V>() {

    class Item<T>(val value: T) : BaseItemAdapter.Item() {
        val data: T
            get() = value
    }

    init {
        updateItems()
    }

    /**
     * Final, so the call from init runs no subclass code; a null provider or null list leaves an
     * empty item list.
     */
    final override fun updateItems() {
        val newItems = ArrayList<Item<T>>()
        dataProvider?.dataList?.filterNotNull()?.forEach {
            newItems.add(Item(it))
        }
        items = newItems
    }
}
