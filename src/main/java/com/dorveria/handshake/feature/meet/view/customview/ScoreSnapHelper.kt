package com.dorveria.handshake.feature.meet.view.customview

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Snaps the score list so that the item nearest the horizontal center settles there. */
class ScoreSnapHelper : LinearSnapHelper() {

    fun attachTo(recyclerView: RecyclerView?) {
        attachToRecyclerView(recyclerView)
    }
}
