/*
 * Makes the items of a linear list overlap. The offset in pixels is read once from styled
 * attributes when the object is built. Each child after position 0 then gets a negative start
 * margin of that size, so it slides over the item before it.
 */
package com.dorveria.handshake.feature.studyroom.view.layoutmanager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog

class OverlapAvatarLayoutManager : LinearLayoutManager {

    /**
     * Pixels by which each child after the first overlaps the one before it. Stays 0 when no
     * context is passed or the attribute is unset.
     */
    private var overlapOffset = 0
    private val tag: String = this::class.java.simpleName

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        if (context != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OverlapAvatarLayoutManager,
                    0, R.style.Widget_OverlapAvatarLayoutManager)
            overlapOffset = typedArray.getDimensionPixelOffset(R.styleable.OverlapAvatarLayoutManager_overlapOffset, 0)
            typedArray.recycle()
        }
        DebugLog.debug(tag, "overlap:$overlapOffset")
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        val lp = child.layoutParams as RecyclerView.LayoutParams
        val position = lp.viewAdapterPosition
        when {
            position == 0 -> lp.marginStart = 0
            // Example: an offset of 12 gives marginStart -12. A child with a negative adapter
            // position keeps whatever margin it already had.
            position > 0 -> lp.marginStart = -overlapOffset
        }
        // The margin is changed before calling super so that measuring includes the new value.
        super.measureChildWithMargins(child, widthUsed, heightUsed)
    }
}
