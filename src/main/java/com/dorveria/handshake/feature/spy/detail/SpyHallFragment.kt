/*
 * Runs the lobby screen for the spy game over a shared WebSocket. It registers a listener and
 * connects, asks for the microphone permission, and sends one user_match request. Incoming JSON
 * messages are dispatched by action: user lists refresh the adapter, leave notices remove one
 * member, and a successful match stores the room id and opens the room detail screen. The stored
 * room id blocks further lobby updates until a timed reset clears it and matches again. Socket
 * failures are retried when an enabled FlagHolder event arrives, and onReset cancels pending
 * callbacks, sends leave_hall and closes the socket.
 */
package com.dorveria.handshake.feature.spy.detail

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.util2.AppSettingsNavigator
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FlagHolder
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.NetworkConnectivityHelper
import com.dorveria.handshake.feature.spy.SpyWebSocketHelper
import com.dorveria.handshake.feature.spy.config.SpyConfig
import com.dorveria.handshake.feature.spy.model.SpyActionEvent
import com.dorveria.handshake.feature.spy.model.SpyActionRequest
import com.dorveria.handshake.feature.spy.model.SpyRequestParams
import com.dorveria.handshake.feature.spy.model.SpyUser
import com.dorveria.handshake.feature.spy.message.SpyItem
import com.dorveria.handshake.feature.spy.message.SpyMemberAdapter
import com.dorveria.handshake.feature.spy.view.dialog.RequestMicPermissionDialog
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class SpyHallFragment : FDFragment() {

    companion object {
        fun createFragment(): SpyHallFragment = SpyHallFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_spy_hall

    private val adapter = SpyMemberAdapter()
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and socket
     * callbacks post their adapter work through it.
     */
    private val handler = Handler()

    /**
     * Room id from the last match_successful message. While it is set, user lists and leave
     * notices are ignored.
     */
    private var hallId: String? = null
    private val hasHallId: Boolean
        get() {
            return !hallId.isNullOrEmpty()
        }

    /**
     * Lets joinUserMatch send at most one user_match until a match, a reset or a reconnect clears
     * it.
     */
    private var userMatchSent: Boolean = false

    private var micGranted: Boolean = false

    /**
     * Stops setupCloseButton from queuing a second reset while one is pending. It is cleared when
     * resetAction runs.
     */
    private var timeoutScheduled: Boolean = false

    /**
     * Set on socket failure and consumed by the next enabled FlagHolder event, which reconnects.
     */
    private var requestPending: Boolean = false

    override fun onStart() {
        super.onStart()
        if (PermissionRequester.hasPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO))) {
            if (!micGranted) {
                micGranted = true
            }
            joinUserMatch()
        } else {
            if (micGranted) {
                joinUserMatch()
            } else {
                // Posting defers the prompt to a later pass of the message loop, and onReset
                // removes it if it is still queued.
                handler.post(permissionRunnable)
            }
        }
    }

    private val webSocketListener = object : WebSocketListener() {

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            requestPending = true
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)

            // Malformed JSON is logged and the message is dropped.
            val spyResponse: SpyActionEvent? = try {
                Gson().fromJson(text, SpyActionEvent::class.java)
            } catch (jse: JsonSyntaxException) {
                DebugLog.debug("SpyWebSocketHelper", "jse = $jse")
                null
            }

            // A message with no action or an unknown action is only logged.
            spyResponse?.let { response ->

                response.action?.let { action ->
                    when (action) {

                        "new_user_joined", "matching" -> {
                            // Both actions are handled alike: the users are renumbered and
                            // submitted to the adapter.
                            postHallList(response.data?.users)
                        }

                        "leave_hall" -> {
                            postNotice(response.data?.userId)
                        }

                        "match_successful" -> {
                            applyMatchInfo(response)
                        }

                        else -> {

                        }

                    }
                }


                DebugLog.debug("SpyWebSocketHelper", "spyResponse = $spyResponse")
            }
        }
    }

    override fun onReset() {
        super.onReset()
        // Both queued callbacks are removed, so neither a prompt nor a rematch fires after the
        // reset.
        handler.removeCallbacks(permissionRunnable)
        handler.removeCallbacks(resetRunnable)
        // The listener is removed before leave_hall is sent, so replies no longer reach this
        // fragment.
        SpyWebSocketHelper.removeListener(webSocketListener)


        run {
            val request = SpyActionRequest()
            request.action = "leave_hall"

            val data = SpyRequestParams()
            val account = UserSession.account
            // The uid is null when no account is set. The socket is closed right after the request
            // is sent.
            data.userId = account?.uid

            request.data = data
            SpyWebSocketHelper.send(request)
            SpyWebSocketHelper.close()
        }

    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        /**
         * 重置
         */
        run {
            val observable = RxBus.observe(SpyConfig::class.java)
            addSubscription(
                bindToLifecycle(observable)
                    .subscribe(
                        Action1 {
                            // Any SpyConfig event triggers this, but a reset is only scheduled
                            // once a match has set hallId.
                            setupCloseButton()
                        }, IgnoreThrowableAction()
                    )
            )
        }

        run {
            val observable = RxBus.observe(FlagHolder::class.java)
            addSubscription(
                bindToLifecycle(observable)
                    .subscribe(Action1 { holder ->

                        if (requestPending && holder.isEnabled) {
                            requestPending = false
                            if (micGranted) {
                                SpyWebSocketHelper.ensureConnected()
                                // Clearing the guard lets the reset five seconds later send
                                // user_match over the reconnected socket.
                                userMatchSent = false
                                handler.postDelayed(resetRunnable, 5000L)
                            }
                        }
                    }, IgnoreThrowableAction())
            )
        }

    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        view
            ?.findViewById<RecyclerView>(R.id.rv)
            ?.apply {

                adapter = this@SpyHallFragment.adapter
            }

        view
            ?.findViewById<TextView>(R.id.tv_hint)
            ?.let {
                // A null result, when the icon is missing, leaves the hint empty.
                it.text = SpannableHintBuilder.buildHintText(it.context)
            }

    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // The listener is added before connecting, so messages from the connection reach this
        // fragment.
        setupBackButton()
        setHallTitle()
        lifecycle.addObserver(NetworkConnectivityHelper())
    }

    /**
     * Clears the room id so lobby updates resume, then rejoins. userMatchSent was already cleared
     * by applyMatchInfo or by the reconnect path.
     */
    private val resetAction: () -> Unit = {
        timeoutScheduled = false
        hallId = null
        joinUserMatch()
    }

    // Kept as a single instance so removeCallbacks can find it again
    private val resetRunnable = InvokeRunnable(resetAction)

    /**
     * Schedules resetRunnable 5000 ms out, at most once per cycle and only while a room id is
     * held.
     */
    private fun setupCloseButton() {
        if (hasHallId) {
            if (!timeoutScheduled) {
                handler.postDelayed(
                    resetRunnable,
                    5000L
                )
                timeoutScheduled = true
            }
        }
    }

    private fun setupBackButton() {
        SpyWebSocketHelper.addListener(webSocketListener)
        SpyWebSocketHelper.ensureConnected()
    }

    private fun setHallTitle() {
        with(tracker) {
            pageName = "游戏大厅"
            topicName = "谁是卧底"
            track()
        }
    }

    /**
     * If granted, it joins the match. If denied, it opens the app's system settings page, which is
     * skipped when the fragment has no context.
     */
    private fun requestMicPermission() {
        PermissionRequester.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { granted ->
                if (granted) {
                    joinUserMatch()
                } else {
                    val context = context
                    if (context != null) {
                        AppSettingsNavigator.openAppSettings(context)
                    }
                }
            }, IgnoreThrowableAction())

    }

    /**
     * micGranted is set as soon as the prompt is shown, so later onStart calls join directly
     * instead of prompting again.
     */
    private val permissionAction: () -> Unit = {
        micGranted = true
        showMicPermissionDialog()
    }

    // Kept as a single instance so removeCallbacks can find it again
    private val permissionRunnable = InvokeRunnable(permissionAction)

    private fun showMicPermissionDialog() {
        // The first callback requests the permission, and the other two both fall back to
        // joinUserMatch.
        RequestMicPermissionDialog.Factory.newInstance()
            .resultMaybe()
            .subscribe(
                { this@SpyHallFragment.requestMicPermission() },
                { this@SpyHallFragment.joinUserMatch() },
                { this@SpyHallFragment.joinUserMatch() }
            )
    }

    /**
     * match user
     */
    private fun joinUserMatch() {
        // Calls from onStart, the permission path and resets send nothing until the flag is
        // cleared.
        if (userMatchSent) {
            return
        }
        userMatchSent = true

        val request = SpyActionRequest()
        request.action = "user_match"
        request.data = SpyRequestParams()
        SpyWebSocketHelper.send(request)
    }

    private fun postNotice(userId: String?) {
        userId?.let {
            // A leave notice removes one member, and only while no room is held.
            if (!hasHallId) {
                handler.post {
                    adapter.removeUser(userId)
                }
            }
        }
    }

    private fun postHallList(users: List<SpyUser>?) {
        // After a match, lobby lists are dropped until resetAction clears hallId.
        if (hasHallId) {
            return
        }
        handler.post {
            // A null users list reaches the adapter as null.
            val items = if (users != null) toItemList(users) else null
            adapter.submitSpyList(items)
        }
    }

    private fun applyMatchInfo(response: SpyActionEvent) {

        // A match without data, a room or a room id is ignored and leaves userMatchSent set.
        val spyData = response.data ?: return
        val spyRoom = spyData.room ?: return
        val spyId = spyRoom.id ?: return

        userMatchSent = false
        hallId = spyId

        handler.post {
            // The lobby list is cleared before the room detail screen is shown with the full
            // response.
            adapter.submitSpyList(null)
            SpyRoomDetailFragment.FACTORY
                .newInstance(response)
                .postShowEvent()
        }
    }

    private fun toItemList(list: List<SpyUser>): List<SpyItem> {
        // Positions are 1-based: users [a, b] become SpyItem(1, a) and SpyItem(2, b).
        return list.mapIndexedTo(ArrayList(list.size)) { index, user ->
            SpyItem(index + 1, user)
        }
    }
}
