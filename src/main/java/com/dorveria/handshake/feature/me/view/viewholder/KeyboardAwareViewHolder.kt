/*
 * Base view holder giving subclasses a hideKeyboard helper, which calls KeyboardUtils only when
 * the item view's context is an Activity and does nothing otherwise.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.app.Activity
import android.view.View
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

open class KeyboardAwareViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * 隐藏键盘
     */
    protected fun hideKeyboard() {
        val activity = itemView.context as? Activity
        if (activity != null) {
            KeyboardUtils.hideKeyboardFromActivity(activity)
        }
    }
}
