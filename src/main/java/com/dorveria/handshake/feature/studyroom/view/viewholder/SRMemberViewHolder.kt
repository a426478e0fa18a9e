/*
 * Binds one study room member cell: the member's avatar and gender go to a BarAvatarView, and the
 * member's task drives a name label, a time text and a tinted progress bar. bindMember does the
 * full bind. bindTaskStatus and bindTask can also be called alone to refresh only the task part.
 * bindTask updates just the time text and progress, so it relies on showTask having already set
 * the bar's max and visibility. A tap opens a profile page built from the stored user id.
 */
package com.dorveria.handshake.feature.studyroom.view.viewholder

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.model2.TaskInfo
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.bar.view.widget.BarAvatarView
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.app.studyroom.data.durationOrZero
import com.dorveria.handshake.app.studyroom.data.getFormattedDuration
import com.dorveria.handshake.app.studyroom.data.isPaused
import com.dorveria.handshake.app.studyroom.data.isRunning
import com.dorveria.handshake.app.studyroom.data.progressTimeSeconds

class SRMemberViewHolder(view: View) : BaseViewHolder(view) {

    private var browserUrl: String? = null

    private val avatarView: BarAvatarView? = view.findViewById(R.id.tiv_avatar)
    private val statusView: TextView? = findView(R.id.tv_status)
    private val progressText: TextView? = findView(R.id.tv_progress_text)
    private val progressBar: ProgressBar? = findView(R.id.progress_bar)
    /**
     * Only layer index 1 of the bar's LayerDrawable is tinted; if the drawable is not a
     * LayerDrawable this is null and tinting is skipped.
     */
    private val progressTintDrawable = (progressBar?.progressDrawable as? LayerDrawable)?.getDrawable(1)

    init {
        view.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Read into a local so the null check and the use see one value; with no user id
                // the tap does nothing.
                val url = browserUrl
                if (url != null) {
                    BrowserFragment.newInstance(ActivityUrls.studyProfileUrl(url)).postShowEvent()
                }
            }
        })
    }

    fun bindMember(roomMember: RoomMember?) {
        val userInfo = roomMember?.userInfo
        // browserUrl holds the member's user id, which studyProfileUrl turns into a link at tap
        // time; a null member clears it along with the avatar and task.
        browserUrl = roomMember?.userId
        setAvatar(userInfo?.avatar)
        setGender(userInfo?.gender)
        bindTaskStatus(roomMember?.task)
    }

    fun bindTaskStatus(srmTask: TaskInfo?) {
        // Running is tested before paused, so running wins if both hold; a null task or neither
        // state clears the texts, and INVISIBLE keeps the bar's layout space.
        when {
            srmTask != null && srmTask.isRunning() -> showTask(srmTask, paused = false)
            srmTask != null && srmTask.isPaused() -> showTask(srmTask, paused = true)
            else -> {
                progressText?.text = null
                statusView?.text = null

                progressBar?.visibility = View.INVISIBLE
            }
        }
    }

    private fun showTask(srmTask: TaskInfo, paused: Boolean) {
        progressText?.text = srmTask.name
        // Paused tasks tint warm_yellow, running ones emerald, so the colour is reset on every
        // bind of a reused cell.
        progressTintDrawable?.setTint(
            ContextCompat.getColor(
                itemView.context,
                if (paused) R.color.warm_yellow else R.color.emerald
            )
        )

        progressBar?.visibility = View.VISIBLE
        // The max is set before bindTask sets progress, so progress is measured against this
        // task's duration.
        progressBar?.max = srmTask.durationOrZero()
        bindTask(srmTask)
    }

    fun bindTask(srmTask: TaskInfo) {
        statusView?.text = srmTask.getFormattedDuration()
        progressBar?.progress = srmTask.progressTimeSeconds()
    }

    fun setAvatar(url: String?) {
        avatarView?.setAvatar(url)
    }

    fun setGender(gender: Int?) {
        avatarView?.setGender(gender)
    }

}
