/*
 * Maps TopicAction entries to ActionItem one by one, copying the action, value and both icons. A
 * null entry stays null in its place, so the output keeps the input's size and order.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.model5.TopicAction

object AppliedConverter {
    fun convertList(items: List<TopicAction?>): List<ActionItem?>? =
        items.toActionItems()


    private fun List<TopicAction?>.toActionItems(): List<ActionItem?> = map {
        it?.toActionItem()
    }

    private fun TopicAction.toActionItem(): ActionItem? {
        return ActionItem().also {
            it.action = this.action
            it.value = this.value
            it.icon = this.icon
            it.iconDark = this.iconDark
        }
    }

}
