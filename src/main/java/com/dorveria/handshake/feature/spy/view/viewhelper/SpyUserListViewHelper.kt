/*
 * Draws the player seats and the phase hints of a spy game room from the SpyViewModel's LiveData.
 * bindView must come first: it looks up the views, builds one SpyUserViewHolder per seat found,
 * hooks the ready and cancel hints to websocket requests, and draws once. refreshView then redraws
 * everything from the current LiveData values each time it is called. release drops every view
 * reference, so drawing again needs a new bindView.
 */
package com.dorveria.handshake.feature.spy.view.viewhelper

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.HtmlColorizer
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.SpyWebSocketHelper
import com.dorveria.handshake.feature.spy.model.SpyActionRequest
import com.dorveria.handshake.feature.spy.model.SpyRequestParams
import com.dorveria.handshake.feature.spy.model.viewmodel.SpyViewModel
import com.dorveria.handshake.feature.spy.view.viewholder.SpyUserViewHolder

class SpyUserListViewHelper(private val viewModel: SpyViewModel) {

    /**
     * Seat slots in layout order. bindView makes a holder only for the ids it finds, and
     * refreshView pairs each holder's list index with the same index of userIdsLiveData.
     */
    private val userItemIds = intArrayOf(
        R.id.user_item1,
        R.id.user_item2,
        R.id.user_item3,
        R.id.user_item4,
        R.id.user_item5,
        R.id.user_item6
    )

    private var rootLayout: ConstraintLayout? = null
    /**
     * Null until bindView finds the root layout, and null again after release; while null, the
     * seat pass in refreshView does nothing.
     */
    private var holders: MutableList<SpyUserViewHolder>? = null
    private var countDownGroup: Group? = null
    private var countDownText: TextView? = null
    private var countDownHint: TextView? = null

    private var matchHint: TextView? = null
    private var endHint: TextView? = null
    private var readyHint: TextView? = null
    private var gameHint: TextView? = null
    private var cancelButton: TextView? = null
    private var wordHint: TextView? = null

    @SuppressLint("SetTextI18n")
    fun refreshView() {
        // 刷新列表
        holders?.forEachIndexed { i, holder ->
            val userId = viewModel.userIdsLiveData.value?.getOrNull(i)
            // A seat with a missing or empty id binds a null user and a null room item, which
            // clears it. For example, with userIds ["a","b"], holder 2 gets getOrNull(2) = null.
            // Otherwise the first matching user and room entry are used, and either may still be
            // null.
            val user = if (userId.isNullOrEmpty()) null else {
                viewModel.usersLiveData.value?.firstOrNull { it.userId == userId }
            }
            val item = if (userId.isNullOrEmpty()) null else {
                viewModel.roomListLiveData.value?.firstOrNull { it.userId == userId }
            }
            holder.bind(viewModel, user, item)
        }

        // The phase comes from roomIdLiveData's string value. Every branch sets the visibility of
        // every hint, so no hint from the previous phase is left showing, and every branch ends
        // with updateCountDown.
        when (viewModel.roomIdLiveData.value) {
            "match_successful" -> {
                matchHint?.visibility = View.VISIBLE
                endHint?.visibility = View.GONE

                val uid = UserSession.account?.uid
                // The player counts as ready only if there is a logged-in uid and the prepared
                // list contains it. A missing list counts as not ready.
                val isPrepare =
                    !uid.isNullOrEmpty() && viewModel.preparedUserIdsLiveData.value?.contains(uid) == true
                if (isPrepare) { // 自己已准备
                    readyHint?.visibility = View.GONE
                    (readyHint?.background as? AnimationDrawable)?.stop()
                    gameHint?.visibility = View.GONE
                    cancelButton?.visibility = View.VISIBLE
                } else {
                    readyHint?.visibility = View.VISIBLE
                    readyHint?.text = "准备好开始游戏，请点这里"
                    (readyHint?.background as? AnimationDrawable)?.start()

                    gameHint?.visibility = View.VISIBLE
                    // Shows the wait time as a plain number, or 0 when none has arrived.
                    gameHint?.text = (viewModel.waitTimeLiveData.value ?: 0).toString()
                    cancelButton?.visibility = View.GONE
                }
                wordHint?.visibility = View.GONE
                updateCountDown()
            }
            "start_vote", "init_card", "start_speech", "round_result", "end_vote" -> {
                matchHint?.visibility = View.GONE
                endHint?.visibility = View.GONE
                wordHint?.visibility = View.VISIBLE
                val word = viewModel.cardLiveData.value
                // A missing card renders as an empty bold word rather than the text null.
                wordHint?.text = HtmlColorizer.toSpanned("你的词：<b>${word ?: ""}</b>")
                readyHint?.visibility = View.GONE
                (readyHint?.background as? AnimationDrawable)?.stop()
                gameHint?.visibility = View.GONE
                cancelButton?.visibility = View.GONE

                updateCountDown()
            }
            "real_end_game" -> {
                matchHint?.visibility = View.GONE
                // After the game ends, the same ready hint shows new text and, through its
                // listener, still sends prepare_for_game for the next round.
                endHint?.visibility = View.VISIBLE
                readyHint?.visibility = View.VISIBLE
                readyHint?.text = "结束闲聊开始下一轮，请点这里"
                (readyHint?.background as? AnimationDrawable)?.start()
                gameHint?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
                wordHint?.visibility = View.GONE
                updateCountDown()
            }
            else -> {
                // Any other phase, including null, hides all hints; updateCountDown then hides the
                // countdown as well.
                matchHint?.visibility = View.GONE
                endHint?.visibility = View.GONE
                readyHint?.visibility = View.GONE
                (readyHint?.background as? AnimationDrawable)?.stop()
                gameHint?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
                wordHint?.visibility = View.GONE
                updateCountDown()
            }
        }
    }

    /**
     * Only start_vote and round_result show a countdown, and only for a positive value. For
     * example, a vote countdown of 12 shows "12" with the vote hint, while 0 or null hides the
     * group.
     */
    private fun updateCountDown() {
        when (viewModel.roomIdLiveData.value) {
            "start_vote" -> {
                val time = viewModel.voteCountDownLiveData.value ?: 0
                if (time > 0) {
                    countDownGroup?.visibility = View.VISIBLE
                    countDownText?.text = time.toString()
                    countDownHint?.text = "本轮投票还有"
                } else {
                    countDownGroup?.visibility = View.GONE
                }
            }
            "round_result" -> {
                val time = viewModel.guessCountDownLiveData.value ?: 0
                if (time > 0) {
                    countDownGroup?.visibility = View.VISIBLE
                    countDownText?.text = time.toString()
                    countDownHint?.text = "卧底猜词中"
                } else {
                    countDownGroup?.visibility = View.GONE
                }
            }
            else -> {
                countDownGroup?.visibility = View.GONE
            }
        }
    }

    fun bindView(view: View?) {
        // If view is null, every field here ends up null, so the holder building and both
        // listeners below are skipped.
        rootLayout = view?.findViewById(R.id.root)
        countDownGroup = view?.findViewById(R.id.countdown_group)
        countDownText = view?.findViewById(R.id.countdown_text)
        countDownHint = view?.findViewById(R.id.countdown_hint)
        matchHint = view?.findViewById(R.id.hint_matched)
        endHint = view?.findViewById(R.id.hint_end)
        readyHint = view?.findViewById(R.id.hint_ready)
        gameHint = view?.findViewById(R.id.hint_game)
        cancelButton = view?.findViewById(R.id.cancel_btn)
        wordHint = view?.findViewById(R.id.hint_word)

        val rl = rootLayout
        if (rl != null) {
            holders = mutableListOf()
            // Holders are added in userItemIds order, and ids absent from the layout are skipped.
            userItemIds.forEach { id ->
                (rl.findViewById<View>(id)?.let { SpyUserViewHolder(it) })?.let {
                    holders!!.add(
                        it
                    )
                }
            }
        }

        // A tap on the ready hint sends a prepare_for_game action with the current room id through
        // SpyWebSocketHelper. If no room is loaded, the id is sent as null.
        readyHint?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                val request = SpyActionRequest()
                request.action = "prepare_for_game"
                val params = SpyRequestParams()
                val roomId = viewModel.roomLiveData.value?.id
                params.roomId = roomId
                request.data = params
                SpyWebSocketHelper.send(request)
            }
        })

        // The cancel button sends cancel_prepared_for_game in the same way.
        cancelButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                val request = SpyActionRequest()
                request.action = "cancel_prepared_for_game"
                val params = SpyRequestParams()
                val roomId = viewModel.roomLiveData.value?.id
                params.roomId = roomId
                request.data = params
                SpyWebSocketHelper.send(request)
            }
        })

        // Draws once with the values already present, so the screen is filled before the next
        // LiveData change.
        refreshView()
    }

    /**
     * After release, every view call in refreshView is a null-safe no-op until bindView runs
     * again.
     */
    fun release() {
        holders?.clear()
        holders = null

        rootLayout = null
        countDownGroup = null
        countDownText = null
        countDownHint = null
        matchHint = null
        endHint = null
        readyHint = null
        gameHint = null
        cancelButton = null
        wordHint = null
    }
}
