/*
 * Binds one saved Moment row and wires its gestures to app-wide events. Tapping the row or the
 * share button opens MomentContainerFragment. The like icon toggles between two states and posts
 * PlayRequest events on RxBus, but it refuses while a conference or call is active. A long press
 * opens ChatListItemMenu, and a confirmed choice posts a MomentSelectedEvent. The report view
 * posts a ShareChannelInfo only after canShare passes, and canShare may instead open a dialog for
 * long moments. Every bind replaces all listeners, so each closure sees only that bind's moment,
 * topicId and liked state.
 */
package com.dorveria.handshake.feature.moment.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.view.helper.ChatListItemMenu
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.feature.moment.helper.PlayRequest
import com.dorveria.handshake.feature.moment.view.dialogfragment.MomentShareTooLongDialog
import com.dorveria.handshake.feature.moment.view.fragment.MomentContainerFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentSelectedEvent
import com.dorveria.handshake.feature.moment.view.widget.DurationFormatter
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.moment.publish.share.ShareChannelInfo

import java.text.SimpleDateFormat
import java.util.HashMap

import rx.functions.Action1

/**
 * pageId is passed along in play, share and selection events so receivers know which page raised
 * them.
 */
class MyGoodTimeViewHolder(
    itemView: View,
    private val pageId: Int
) : BaseViewHolder(itemView) {

    /**
     * findViewById returns platform types here, so each view is used through ?. below.
     */
    private val titleView = itemView.findViewById<TextView>(R.id.title_view)
    private val timeView = itemView.findViewById<TextView>(R.id.time_view)
    private val countView = itemView.findViewById<TextView>(R.id.count_view)
    private val likeIcon = itemView.findViewById<ImageView>(R.id.like_icon)
    private val likeAnimation = itemView.findViewById<LottieAnimationView>(R.id.like_animation)
    private val shareButton = itemView.findViewById<ImageView>(R.id.share_btn)
    private val reportView = itemView.findViewById<TextView>(R.id.report_view)

    fun bind(moment: Moment?, liked: Boolean) {
        titleView?.let {
            it.text = moment?.roomId
        }
        // A new formatter is made on each bind, using the default locale and time zone, so a time
        // shows as, for example, "03月05日 14:07".
        var sdf = SimpleDateFormat("MM月dd日 HH:mm");
        timeView?.let {
            it.text = moment?.createdTime?.let { t -> sdf.format(t) }
        }
        countView?.let {
            it.text = moment?.let { m ->
                DurationFormatter.formatSeconds(
                    m.duration
                )
            }
        }
        // Captured once, so every listener below acts on the topicId of the moment from this bind.
        val topicId = moment?.topicId
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                showFragment(topicId)
            }
        })
        shareButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                showFragment(topicId)
            }
        })

        updateLikeState(liked)
        // This local copy lives in the click closure and flips on each accepted tap. The next bind
        // resets it from the liked argument.
        var isLiked = liked
        likeIcon?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // An active conference is checked before an active call. Either one shows a toast
                // and leaves the icon state unchanged.
                if (ConferenceHelper.instance.currentConference() != null) {
                    Toast.makeText(itemView.context, "正在语音通话，请稍后再试", Toast.LENGTH_SHORT)
                        .show()
                    return
                } else if (CallConferenceHelper.instance.currentCall() != null) {
                    Toast.makeText(itemView.context, "你正在通话中，请先结束通话", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // A null or empty topicId makes the tap do nothing at all.
                if (!topicId.isNullOrEmpty()) {
                    if (!isLiked) {
                        // In the unliked state the request carries momentType as audioFile. In the
                        // liked state it passes false as the third argument instead.
                        RxBus.post(PlayRequest(pageId, topicId, audioFile = moment?.momentType))
                    } else {
                        RxBus.post(PlayRequest(pageId, topicId, false))
                    }
                    isLiked = !isLiked
                    updateLikeState(isLiked)
                }
            }
        })
        // The long press is consumed only when there is a topicId. Returning false for null lets
        // the event go on.
        itemView.setOnLongClickListener { view ->
            topicId?.let {
                showContextMenu(it, view)
                true
            } ?: false
        }

        reportView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // canShare can show the too-long dialog as a side effect, so tracking and posting
                // happen only on a true result.
                val canShare = canShare(moment)
                if (canShare) {
                    trackShareClick(moment)
                    val shareChannelInfo = ShareChannelInfo(topicId, pageId)
                    RxBus.post(shareChannelInfo)
                }
            }
        })
    }

    /**
     * Returns false for a null or 0 duration. When isOverMinute holds and topicId is non-empty, it
     * shows the dialog and returns false. Any other case, including over a minute with an empty
     * topicId, returns true.
     */
    private fun canShare(moment: Moment?): Boolean {
        val duration = moment?.duration
        if (duration == null || duration == 0L) {
            return false
        }
        val topicId = moment?.topicId
        val isOverMinute = DurationFormatter.isOverMinute(duration)
        if (isOverMinute && topicId != null && topicId.isNotEmpty()) {
            val conferenceRecord = moment?.conferenceRecord
            showShareTooLongDialog(topicId, conferenceRecord)
            return false
        } else {
            return true
        }
    }

    /**
     * Keys are filled from conferenceRecord fields exactly as written here, so a null record sends
     * null values under each key.
     */
    private fun trackShareClick(moment: Moment?) {
        val properties = HashMap<String, Any?>()
        properties["element_content"] = "分享"
        val conferenceRecord = moment?.conferenceRecord
        properties["topic_name"] = conferenceRecord?.emChatId
        properties["topic_id"] = conferenceRecord?.agoraId
        properties["room_id"] = conferenceRecord?.topicSort
        properties["moment_id"] = moment?.topicId
        SensorsTracker.trackPageClick("精彩瞬间列表", properties)
    }

    private fun showShareTooLongDialog(topicId: String, conferenceRecord: ConferenceRecord?) {
        val shareParam = MomentShareTooLongDialog.ShareParam(
            conferenceRecord?.agoraId,
            conferenceRecord?.emChatId,
            conferenceRecord?.topicSort
        )
        val dialog = MomentShareTooLongDialog.newInstance(shareParam)
        // Subscribes to the dialog's Boolean result with errors swallowed by
        // IgnoreThrowableAction, and the result is routed to MomentCallback.
        dialog.bindCancelButton()
            .subscribe(
                MomentCallback(
                    topicId
                ), IgnoreThrowableAction()
            )

    }


    /**
     * A nested, non-inner class, so it keeps only the topicId and no reference to the view holder.
     * Only a true result opens the container, while false or null does nothing.
     */
    private class MomentCallback(private val topicId: String) : Action1<Boolean?> {
        override fun call(result: Boolean?) {
            result?.let {
                if (it) {
                    MomentContainerFragment.newInstance(topicId, true).postShowEvent()
                }
            }
        }
    }

    private fun showContextMenu(topicId: String, view: View) {
        ChatListItemMenu(view.context)
            .showAt(view)
            .subscribe(object : Action1<Boolean?> {
                override fun call(t: Boolean?) {
                    // Uses a == true check, so both false and null leave selection untouched.
                    if (t == true) {
                        RxBus.post(MomentSelectedEvent(pageId, topicId))
                    }
                }
            }, IgnoreThrowableAction())
    }


    /**
     * Swaps the icon's background drawable: the liked state shows the animation with the pause
     * drawable, and the unliked state hides the animation and shows the like drawable.
     */
    private fun updateLikeState(liked: Boolean) {
        if (liked) {
            likeAnimation?.visibility = View.VISIBLE
            likeIcon?.background = ContextCompat.getDrawable(itemView.context, R.drawable.moment_pause_btn)
        } else {
            likeAnimation?.visibility = View.GONE
            likeIcon?.background = ContextCompat.getDrawable(itemView.context, R.drawable.moment_like_btn)
        }
    }


    /**
     * topicId may be null here and is passed as momentId unchanged.
     */
    private fun showFragment(topicId: String?) {
        MomentContainerFragment.newInstance(momentId = topicId)
            .postShowEvent()
    }
}
