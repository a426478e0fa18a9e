/*
 * Shows a topic-info header with a fold arrow; tapping the arrow posts FoldTopicInfoEvent tagged
 * with eventFilter, and updateFoldIcon chooses which arrow to draw.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.FoldTopicInfoEvent

class FoldableTopicInfoHeaderVewHolder(itemView: View, eventFilter: Int)
    : BaseViewHolder(itemView) {

    private val foldIcon: ImageView = findViewById(R.id.iv_fold)

    init {
        foldIcon.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(FoldTopicInfoEvent(eventFilter))
            }
        })
    }

    fun updateFoldIcon(isFolded: Boolean?) {
        // Only true picks the expand-arrow level; false or null picks the fold-arrow level.
        val level = foldIcon.context.resources.getInteger(if (isFolded == true) R.integer.level_expand_arrow else R.integer.level_fold_arrow)
        foldIcon.setImageLevel(level)
    }
}
