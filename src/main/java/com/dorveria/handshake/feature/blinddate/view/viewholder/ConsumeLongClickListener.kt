/*
 * Shared, stateless long-click listener that reports every long click as handled and does nothing
 * else.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View

object ConsumeLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // 返回 true，表示长按事件已被消费
        return true
    }
}
