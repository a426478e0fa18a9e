package com.dorveria.handshake.common.view.viewholder

import android.view.View
import androidx.annotation.IdRes

/**
 * Holder that binds one item of type T at a position; views are looked up in the item view and
 * are null when the layout lacks the id.
 */
abstract class BaseItemViewHolder<T>(itemView: View) : BaseViewHolder(itemView) {

    protected fun <V : View> getView(@IdRes id: Int): V? = itemView.findViewById(id)

    abstract fun bindView(position: Int, item: T)
}
