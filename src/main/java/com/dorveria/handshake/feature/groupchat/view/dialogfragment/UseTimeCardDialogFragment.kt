/*
 * Shows a bottom-anchored, undimmed dialog offering a time card, with its count and the minutes it
 * adds to the round. newInstance stores the card and topic as JSON strings in the arguments, and
 * readArguments parses them back with Gson, falling back to null on malformed JSON. Tapping use
 * broadcasts RoomStateChangeEvent with the page, topic and room ids over RxBus and closes the
 * dialog. The three close views only close it.
 */
package com.dorveria.handshake.feature.groupchat.view.dialogfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.groupchat.model.RoomStateChangeEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.model4.CardItem
import com.dorveria.handshake.model4.TopicDetail2

class UseTimeCardDialogFragment: RxDialogFragment() {

    /**
     * Stays 0 when the arguments carry no target-page-id.
     */
    private var targetPageId = 0
    private var topicId: String? = null
    private var roomId: String? = null
    private var timeCard: CardItem? = null

    /**
     * Pins the window to the bottom at full width and content height, with no dimming behind it.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.BOTTOM)
            window.setDimAmount(0f)
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        targetPageId = arguments?.getInt("target-page-id") ?: 0
        topicId = arguments?.getString("topic-id")
        roomId = arguments?.getString("room-id")
        val CardItemJsonString = arguments?.getString("time-card")
        // A null card is serialized as the JSON literal null, which Gson reads back as null. That
        // case and a JsonSyntaxException both leave timeCard null, shown as a count and added time
        // of 0.
        timeCard = try {
            val gson = Gson()
            gson.fromJson(CardItemJsonString, TimeCardTypeToken().type)
        } catch (e: JsonSyntaxException) {
            null
        }
        val topicDetailJsonString = arguments?.getString("topic")
        try {
            val gson = Gson()
            gson.fromJson<TopicDetail2>(topicDetailJsonString, TopicTypeToken().type)
        } catch (e: JsonSyntaxException) {}
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(bundle: Bundle?) {
        val timeCardNum = timeCard?.num ?: 0
        // Counts above 999 are capped for display: 1000 shows 999+, while 999 shows 999.
        val timeCardNumString = if (timeCardNum > 999) "999+" else "$timeCardNum"
        val title = findView(R.id.time_card_count) as TextView?
        title?.text = "加时卡 ×" + timeCardNumString
        val content = findView(R.id.content) as TextView?
        content?.text = "聊到意犹未尽时，可一次性为本局加时${timeCard?.plusTime ?: 0}分钟"
        val use = findView(R.id.use) as TextView?
        use?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                // The dialog only announces the choice; a subscriber to RoomStateChangeEvent on
                // RxBus must act on it.
                RxBus.post(RoomStateChangeEvent(targetPageId, topicId, roomId))
                // dismissAllowingStateLoss closes the dialog even after the host has saved its
                // state, where dismiss would throw.
                this@UseTimeCardDialogFragment.dismissAllowingStateLoss()
            }
        })
        val close1 = findView<View>(R.id.close_1)
        close1?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                this@UseTimeCardDialogFragment.dismissAllowingStateLoss()
            }
        })
        val close2 = findView<View>(R.id.close_2)
        close2?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                this@UseTimeCardDialogFragment.dismissAllowingStateLoss()
            }
        })
        val close3 = findView<View>(R.id.close_3)
        close3?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                this@UseTimeCardDialogFragment.dismissAllowingStateLoss()
            }
        })
    }

    /**
     * These type tokens give Gson the target type for fromJson.
     */
    private class TimeCardTypeToken : TypeToken<CardItem>()
    private class TopicTypeToken : TypeToken<TopicDetail2>()

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_use_time_card
    }

    companion object {
        /**
         * Stores the ids directly and the card and topic as Gson JSON strings, under the keys
         * readArguments reads.
         */
        fun newInstance(
                targetPageId: Int,
                topicId: String,
                roomId: String,
                timeCard: CardItem?,
                topic: TopicDetail2?
        ): UseTimeCardDialogFragment {
            val dialogFragment = UseTimeCardDialogFragment()
            val arguments = Bundle()
            arguments.putInt("target-page-id", targetPageId)
            arguments.putString("topic-id", topicId)
            arguments.putString("room-id", roomId)
            arguments.putString("time-card", Gson().toJson(timeCard))
            arguments.putString("topic", Gson().toJson(topic))
            dialogFragment.arguments = arguments
            return dialogFragment
        }
    }

}
