/*
 * A GridLayoutManager created from XML attributes whose one change is to report that it cannot
 * scroll vertically, so its RecyclerView never consumes vertical scrolling itself.
 */
package com.dorveria.handshake.common.view.customlayoutmanager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager

/**
 * 不支持纵向滚动的 GridLayoutManager，纵向滚动交给外层容器处理。
 */

class NestedGridLayoutManager(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) :
    GridLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
