/*
 * Thin subclass passing the context and mutable ActionItem list straight to MomentMenuPopupWindow,
 * adding no behaviour.
 */
package com.dorveria.handshake.moment.popup

import android.content.Context
import com.dorveria.handshake.feature.moment.view.popupwindow.MomentMenuPopupWindow
import com.dorveria.handshake.moment.action.ActionItem

class MomentMenuPopup(context: Context, menuItems: MutableList<ActionItem>) :
    MomentMenuPopupWindow(
        context,
        menuItems
    ) {
}
