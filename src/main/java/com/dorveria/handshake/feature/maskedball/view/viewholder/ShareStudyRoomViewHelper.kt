/*
 * Binds a shared study-room card without being a view holder. It finds its views through the
 * ShareStudyRoomCallback and hands link opening back to it. The click listener is set once in init
 * and reads roomLink, which each bind replaces.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomBrief

class ShareStudyRoomViewHelper(callback: ShareStudyRoomViewHelper.ShareStudyRoomCallback, pageId: Int) {

    private var roomLink: String? = null

    private val container: ConstraintLayout? = callback.findViewById(R.id.content_layout)
    private val nameView: TextView? = callback.findViewById(R.id.room_title_view)
    private val iconView: ImageView? = callback.findViewById(R.id.iv_icon)

    init {

        container?.run {
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    roomLink?.also {
                        callback.openUrl(it)
                    }
                }
            })
        }
        iconView?.run {
            // The icon is fixed at construction, and bind never changes it.
            setImageResource(R.drawable.booking_icon_clock_sq2)
        }
    }

    internal fun bind(studyRoom: StudyRoomBrief?) {
        // roomId is stored as it is and later passed to openUrl. A null room leaves no link, so
        // clicks are ignored.
        roomLink = studyRoom?.roomId
        nameView?.also {
            it.text = studyRoom?.title
        }
    }

    interface ShareStudyRoomCallback {
        fun <V : View> findViewById(id: Int): V?
        fun openUrl(url: String)
    }
}
