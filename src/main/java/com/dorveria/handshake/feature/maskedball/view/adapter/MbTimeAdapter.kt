/*
 * Shows time slots as a list: setItems replaces the held list and redraws every row, and each row
 * is inflated from one layout and bound by MbTimeViewHolder with the adapter's viewMode and
 * indicators off.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot
import com.dorveria.handshake.feature.maskedball.view.viewholder.MbTimeViewHolder

class MbTimeAdapter(
    private val viewMode: Int
) : RecyclerView.Adapter<MbTimeViewHolder>() {

    /**
     * Declared nullable, but setItems only ever adds non-null slots, so onBindViewHolder receives
     * non-null values.
     */
    private val items = mutableListOf<TopicTimeSlot?>()

    fun setItems(newItems: List<TopicTimeSlot?>?, isShowMore: Boolean?) {
        items.clear()
        if (newItems != null) {
            // isShowMore 为 false 时仅取前 6 个数据
            for ((i, item) in newItems.withIndex()) {
                // A null isShowMore keeps every item, the same as true; skipped nulls still use up
                // an index, so with a null at index 2 and false only five slots remain.
                if (isShowMore == false) {
                    if (i < 6) {
                        item?.let { items.add(it) }
                    }
                } else {
                    item?.let { items.add(it) }
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MbTimeViewHolder {
        val view: View = LayoutInflaterUtils.inflate(R.layout.item_mb_time_multi, parent, false)
        return MbTimeViewHolder(view, viewMode, indicatorMode = false)
    }

    override fun onBindViewHolder(viewHolder: MbTimeViewHolder, position: Int) {
        viewHolder.bindTime(items[position])
    }
}
