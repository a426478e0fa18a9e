/*
 * Shows a fixed menu of option strings. The rows are built once during construction. Each holder
 * gets the tracking helper and screen name when it is created, and gets the click callback each
 * time it is bound.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.maskedball.view.viewholder.ChatMessageMenuViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams

internal class ChatMessageMenuAdapter(
        private val options: Array<String>,
        private val itemClickCallBack : (String)->Unit,
        private val screenHelper: SensorsEventParams?,
        private val screenName:String?
) : RecyclerView.Adapter<ChatMessageMenuViewHolder>() {

    private var items: List<MenuItem> = listOf()
    init {
        buildItems()
    }

    private fun buildItems() {
        // Each option becomes one row in array order, so duplicate strings give duplicate rows.
        items = options.map { MenuItem(it) }
    }

    override fun onBindViewHolder(holder: ChatMessageMenuViewHolder, position: Int) {
        // The second argument is true only for the last row. For example, with 3 options only
        // position 2 gets true.
        holder.updateView(items[position].option!!,
                position == itemCount - 1,itemClickCallBack)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageMenuViewHolder {
        val view = LayoutUtils.inflate(R.layout.chat_message_menu_item, parent)
        // Either tracking value may be null and is handed on unchanged.
        return ChatMessageMenuViewHolder(
                view,
                screenHelper,
                screenName
        )
    }

    private class MenuItem(val option: String?)
}
