/*
 * Shows a fixed array of option strings as popup rows. The option list is built once in init and
 * never changes afterwards. Each row is inflated from layoutId into a BaseListPopupViewHolder,
 * which gets the option text, the shared title, a last-row flag and the click callback.
 */
package com.dorveria.handshake.common.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseListPopupViewHolder
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class ListPopupAdapter(
        private val title: String?,
        private val options: Array<String>,
        private val selectable: Boolean,
        private val itemClickCallBack: (String) -> Unit,
        private val screenTracker: SensorsEventParams?,
        private val screenName: String?,
        private val layoutId: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    private class OptionItem(val text: String?)

    private var items: List<OptionItem> = emptyList()

    init {
        buildItems()
    }

    private fun buildItems() {
        val newItems = ArrayList<OptionItem>()
        options.forEach {
            newItems.add(OptionItem(it))
        }
        items = newItems
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // position == itemCount - 1 flags only the final row; with three options, only position 2
        // gets true.
        val item = items[position]
        (viewHolder as? BaseListPopupViewHolder)
                ?.bind(item.text!!, title, position == itemCount - 1, itemClickCallBack)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * viewType is ignored, so every row shares one layout and holder type, and each holder gets
     * the same selectable and tracking values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflaterUtils.inflate(layoutId, parent)
        return BaseListPopupViewHolder(view, selectable, screenTracker, screenName)
    }

}
