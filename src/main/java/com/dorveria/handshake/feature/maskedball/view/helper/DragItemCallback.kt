/*
 * Lets topic rows in a RecyclerView be reordered by dragging up or down, with swiping disabled.
 * Only ToggleLabelViewHolder rows with an enabled title can be picked up or dropped onto. Each
 * accepted move is forwarded to the GroupChatTopicAdapter's moveItem, and the listener is told
 * once the dragged row is released and cleared.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.feature.maskedball.view.adapter.GroupChatTopicAdapter
import com.dorveria.handshake.feature.maskedball.view.viewholder.ToggleLabelViewHolder

/**
 * 用来交换话题！
 */
class DragItemCallback(private val callback: DragEndListener?) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    /**
     * Any other holder type, or a disabled title, is refused as a drop target.
     */
    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return target is ToggleLabelViewHolder && target.isTitleEnabled
    }

    /**
     * If the adapter is not a GroupChatTopicAdapter, this returns false, so ItemTouchHelper treats
     * the move as not performed.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        (recyclerView.adapter as? GroupChatTopicAdapter)?.moveItem(viewHolder.adapterPosition, target.adapterPosition)
                ?: return false
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // do nothing
    }

    /**
     * Zero flags make every other row undraggable. Enabled rows get the UP|DOWN drag flags passed
     * to the constructor.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (viewHolder is ToggleLabelViewHolder && viewHolder.isTitleEnabled) super.getMovementFlags(recyclerView, viewHolder) else 0
    }

    /**
     * The listener is called after the superclass resets the view, once the interaction with the
     * row is over.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        callback?.onDragEnd()
    }

    interface DragEndListener {
        fun onDragEnd()
    }
}
