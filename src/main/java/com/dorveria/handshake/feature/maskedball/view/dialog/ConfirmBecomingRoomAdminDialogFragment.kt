/*
 * Shows a non-cancelable dialog asking whether the user wants to be admin of a room, with the chat
 * captain's avatar and a 15-second countdown. newInstance packs the room id, the avatar URL and
 * the topic as JSON into the arguments. readArguments restores them and builds the image options
 * that onCreateContent uses. The confirm button, the decline button and the end of the countdown
 * all lead to submitAdminRequest, which sends one request at a time. A success or one of three
 * known error types leads to dismissAndNotify, which stops the timer, closes the dialog and posts
 * a RoomEvent for the room.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.chat.FlashTalkService
import com.dorveria.handshake.feature.maskedball.model.event.RoomEvent
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

class ConfirmBecomingRoomAdminDialogFragment : StyledDialogFragment() {

    private var chatCaptainAvatar: String? = null

    /**
     * Parsed from the "topic" argument; when it is null, every topic field sent to analytics is
     * null too.
     */
    private var topic: TopicDetail2? = null

    override fun getLayoutId(): Int
            = R.layout.dialog_confirm_becoming_room_admin

    private var avatarView: ImageView? = null
    private var countdownView: TextView? = null
    private var roomId: String? = null

    private var imageOptions: DisplayImageOptions? = null

    /**
     * Created in onResume and kept across later resumes, so the countdown is not restarted;
     * onDestroyHook cancels and clears it.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * True while an updateRoomStatus call is in flight, so a tap that races the end of the
     * countdown cannot send a second request.
     */
    private var requesting: Boolean = false

    /**
     * Captures TopicDetail2 as a concrete type for Gson's fromJson.
     */
    private class TopicTypeToken : TypeToken<TopicDetail2>()

    override fun onDestroyHook() {
        super.onDestroyHook()
        countdownTimer?.cancel()
        countdownTimer = null
        imageOptions = null
    }

    override fun clearViews() {
        super.clearViews()
        avatarView = null
    }

    override fun onResume() {
        super.onResume()

        // Because of the null check, coming back from the background keeps the running countdown
        // instead of starting a new one.
        if (countdownTimer == null) {
            val length = 15
            // counter is shown and then decremented, so the first tick shows 15, the next 14, and
            // so on; onFinish shows whatever value is left.
            var counter = length
            countdownTimer = object : CountDownTimer((length * 1000).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    countdownView?.text = counter.toString()
                    counter--
                }

                // When time runs out the answer defaults to declining (false), the same as the
                // cancel button.
                override fun onFinish() {
                    countdownView?.text = counter.toString()
                    counter--

                    // 请求 admin
                    submitAdminRequest(roomId, false)
                }
            }.start()
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        avatarView = findView<ImageView>(R.id.image_view_avatar)
        countdownView = findView<TextView>(R.id.countdown_times)

        avatarView?.let {
            ImageLoader.getInstance().displayImage(chatCaptainAvatar, it, imageOptions)
        }

        // Confirming sends wantForNow = true, and the tap is tracked with the topic and room
        // details whether or not the request succeeds.
        findView<TextView>(R.id.text_view_countdown_confirm)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                submitAdminRequest(roomId, true)
                val properties = HashMap<String?, Any?>()
                properties["page_type"] = "聊天界面_房间"
                properties["element_content"] = "我来当局长"
                properties["topic_id"] = topic?.id
                properties["topic_name"] = topic?.name
                properties["topic_sort"] = topic?.crowdType
                properties["room_id"] = roomId
                properties["start_time"] = topic?.dateStarted
                properties["chat_duration"] = topic?.duration
                SensorsTracker.trackPageClick("聊天界面", properties)

            }
        })
        // Declining sends false and tracks the same properties with a different element_content.
        findView<TextView>(R.id.text_view_countdown_cancel)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                submitAdminRequest(roomId, false)
                val properties = HashMap<String?, Any?>()
                properties["page_type"] = "聊天界面_房间"
                properties["element_content"] = "不了"
                properties["topic_id"] = topic?.id
                properties["topic_name"] = topic?.name
                properties["topic_sort"] = topic?.crowdType
                properties["room_id"] = roomId
                properties["start_time"] = topic?.dateStarted
                properties["chat_duration"] = topic?.duration
                SensorsTracker.trackPageClick("聊天界面", properties)
            }
        })
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)

        // Back presses and outside taps cannot close it, so the dialog ends only through
        // dismissAndNotify.
        isCancelable = false

        roomId = getArguments()?.getString("room-id")
        chatCaptainAvatar = getArguments()?.getString("chat-captain-avatar")
        // Gson reads the JSON null written for a null topic back as null, and malformed JSON is
        // caught and also yields null.
        topic = try {
            val gson = Gson()
            gson.fromJson<TopicDetail2?>(
                getArguments()?.getString("topic"),
                TopicTypeToken().getType()
            )
        } catch (e: JsonSyntaxException) {
            null
        }

        // 图片
        val imageOptionsBuilder = DisplayImageOptions.Builder()
        // The corner radius is half of avatar_radius_large, and the default avatar is shown when
        // the URL is empty or loading fails.
        imageOptionsBuilder.displayer(
            RoundedBitmapDisplayer(
                resources.getDimensionPixelSize(R.dimen.avatar_radius_large) / 2
            )
        )
        imageOptionsBuilder.showImageForEmptyUri(R.drawable.default_avatar_large)
        imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_large)
        imageOptionsBuilder.cacheInMemory(true)
        imageOptionsBuilder.cacheOnDisk(true)
        imageOptions = imageOptionsBuilder.build()
    }

    private fun submitAdminRequest(roomId: String?, wantForNow: Boolean) {
        // Without a room id there is nothing to update, so both taps and the end of the countdown
        // do nothing.
        if (roomId.isNullOrEmpty()) {
            return
        }
        if (requesting) {
            return
        }
        requesting = true
        // Results are observed on the main thread, so the requesting flag and the dismissal are
        // handled only there.
        FlashTalkService.updateRoomStatus(roomId, wantForNow)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(Action0 {
                // The flag is reset after both success and error, so a failed request that leaves
                // the dialog open can be sent again with another tap.
                requesting = false
            })
            .subscribe(Action1<Boolean> {
                dismissAndNotify(roomId)
            }, object : HttpErrorToastHandler(activity, false) {
                override fun onHttpError(code: Int, error: ApiError?) {
                    super.onHttpError(code, error)
                    // A timeout, an existing admin or a role mismatch close the dialog just as a
                    // success does; any other error type leaves it open.
                    when(error?.getType()) {
                        "time_out" -> dismissAndNotify(roomId)
                        "room_has_admin", "role_not_matching" -> dismissAndNotify(roomId)
                    }
                }
            })
    }

    private fun dismissAndNotify(roomId: String?) {
        // Cancelling the timer keeps onFinish from sending another request after the dialog is
        // gone.
        countdownTimer?.cancel()
        dismissAllowingStateLoss()
        RxBus.post(RoomEvent(roomId))
    }

    companion object {

        fun newInstance(
            roomId: String,
            chatCaptainAvatar: String?,
            topic: TopicDetail2?
        ): ConfirmBecomingRoomAdminDialogFragment {
            val instance = ConfirmBecomingRoomAdminDialogFragment()
            val arguments = Bundle()
            instance.putStyleAndWidth(
                arguments,
                0,
                0.952f
            )
            arguments.putString("room-id", roomId)
            arguments.putString("chat-captain-avatar", chatCaptainAvatar)

            val gson = Gson()
            // A null topic becomes the JSON text null, which readArguments turns back into null.
            arguments.putString("topic", gson.toJson(topic))
            instance.setArguments(arguments)
            return instance
        }

    }


}
