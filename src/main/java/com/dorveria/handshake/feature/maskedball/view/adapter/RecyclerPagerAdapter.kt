/*
 * Adapts ViewPager paging to RecyclerView-style holders. instantiateItem creates a holder for the
 * page's view type, tags its view with the item id and position, adds it to the container and
 * binds it. When the pager rechecks positions, getItemPosition looks the tagged id up in the
 * current data, rebinds the page and reports where it moved. destroyItem removes the view, and
 * subclasses supply ids, view types, holder creation and binding.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog

/**
 *  以 RecyclerView.ViewHolder 作为页面对象的 PagerAdapter
 **/
abstract class RecyclerPagerAdapter<VH : RecyclerView.ViewHolder>(val logTag: String) : PagerAdapter() {

    /**
     * Ids are compared with ==, so equal values from different objects count as the same page.
     */
    abstract fun getItemId(position: Int): Any

    open fun getViewType(position: Int) = 0

    /**
     * Positions below this are skipped when a page's id is looked up again.
     */
    open val startOffset: Int = 0

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun bind(holder: VH, position: Int)

    /**
     * Example: a page tagged with id X at position 1 whose item now sits at 3 is rebound, retagged
     * 3 and reported as 3. If X is still at 1, it is rebound and reported as POSITION_UNCHANGED.
     * If X is gone, POSITION_NONE lets the pager destroy the page.
     */
    override final fun getItemPosition(pageObject: Any): Int {
        DebugLog.debug(logTag, "getItemPosition")

        var newItemPosition = POSITION_NONE
        val holder = pageObject as? VH
        if (holder != null) {
            val itemView = holder.itemView
            val itemId = itemView.getTag(R.id.id_pager_item_id)
            val oldItemPosition = itemView.getTag(R.id.id_pager_item_position) as? Int
            DebugLog.debug(logTag, "getItemPosition: oldItemPosition = $oldItemPosition")

            for (position in startOffset until count) {
                if (getItemId(position) == itemId) {
                    bind(holder, position)
                    newItemPosition = if ((oldItemPosition == null) || (position != oldItemPosition)) {
                        itemView.setTag(R.id.id_pager_item_position, position)
                        position
                    } else {
                        POSITION_UNCHANGED
                    }
                    break
                }
            }
        }

        DebugLog.debug(logTag, "getItemPosition: newItemPosition = $newItemPosition")
        return newItemPosition
    }

    override final fun instantiateItem(container: ViewGroup, position: Int): Any {
        DebugLog.debug(logTag, "instantiateItem: position = $position")
        val holder = createViewHolder(container, getViewType(position))
        holder.itemView.run {
            setTag(R.id.id_pager_item_id, getItemId(position))
            setTag(R.id.id_pager_item_position, position)
            DebugLog.debug(logTag, "instantiateItem: itemId = ${getTag(R.id.id_pager_item_id)}")
            container.addView(this)
        }
        bind(holder, position)
        return holder
    }

    override final fun destroyItem(container: ViewGroup, position: Int, pageObject: Any) {
        DebugLog.debug(logTag, "destroyItem: position = $position")
        (pageObject as? VH)?.itemView?.let {
            container.removeView(it)
        }
    }

    /**
     * A page matches only the view its holder was created with.
     */
    override final fun isViewFromObject(view: View, pageObject: Any): Boolean {
        return view == (pageObject as? VH)?.itemView
    }

    companion object

}
