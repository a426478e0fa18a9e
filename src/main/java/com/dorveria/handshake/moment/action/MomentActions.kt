/*
 * Supplies the moment action list, which holds only a delete action.
 */
package com.dorveria.handshake.moment.action

object MomentActions {
    /**
     * Each access builds new ActionItem objects that use identity equality, so compare them by
     * actionId.
     */
    val all: List<ActionItem>
        get() = listOf(deleteAction)

    private val deleteAction: ActionItem
        get() = ActionItem("delete_moment", "删除")
}
