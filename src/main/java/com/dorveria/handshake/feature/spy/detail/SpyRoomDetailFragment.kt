/*
 * The match event arrives as Gson JSON in the arguments and is applied once in onReadArguments,
 * which also builds the view model, registers the lifecycle helpers and adds the WebSocket and
 * chat listeners. Each WebSocket message is parsed, filtered by room and posted to the handler,
 * where applyEvent writes its non-null fields into LiveData that the views observe. Chat messages
 * for the room's chat room are appended to messages and handed to MessageAdapter as a copy.
 * onReset removes both listeners.
 */
package com.dorveria.handshake.feature.spy.detail

import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.spy.SpyWebSocketHelper
import com.dorveria.handshake.feature.spy.config.SpyConfig
import com.dorveria.handshake.feature.spy.controller.SpyRoomConferenceHelper
import com.dorveria.handshake.feature.spy.helper.SpyChatClient
import com.dorveria.handshake.feature.spy.message.MessageAdapter
import com.dorveria.handshake.feature.spy.model.SpyActionEvent
import com.dorveria.handshake.feature.spy.model.SpyMatchCache
import com.dorveria.handshake.feature.spy.model.viewmodel.SpyViewModel
import com.dorveria.handshake.feature.spy.view.dialog.SpyResultDialog
import com.dorveria.handshake.feature.spy.view.viewhelper.SpyKeyboardHelper
import com.dorveria.handshake.feature.spy.view.viewhelper.SpyRoomBottomBarHelper
import com.dorveria.handshake.feature.spy.view.viewhelper.SpyUserListViewHelper
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The "who is the spy" room, opened by the hall once a match succeeds. Game state arrives over the
 * spy WebSocket and is kept in SpyViewModel, which the seat list and bottom bar draw; the room's
 * voice goes through SpyRoomConferenceHelper and its chat through SpyChatClient.
 */
class SpyRoomDetailFragment : FDFragment() {

    companion object FACTORY {
        private const val KEY_MATCH_EVENT = "match_event"

        /**
         * The event is stored as JSON under KEY_MATCH_EVENT and parsed back in onReadArguments.
         */
        fun newInstance(matchEvent: SpyActionEvent): SpyRoomDetailFragment {
            val fragment = SpyRoomDetailFragment()
            val args = Bundle()
            args.putString(KEY_MATCH_EVENT, Gson().toJson(matchEvent))
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this fragment by ViewModelProvider(this) and set before anything else in
     * onReadArguments uses it.
     */
    lateinit var viewModel: SpyViewModel
    private lateinit var userListHelper: SpyUserListViewHelper
    private val chatClient = SpyChatClient()
    /**
     * The keyboard helper uses chatClient and the bottom bar uses the keyboard helper; all three
     * are added as lifecycle observers.
     */
    private val keyboardHelper = SpyKeyboardHelper(chatClient)
    private val bottomBarHelper = SpyRoomBottomBarHelper(keyboardHelper)
    /**
     * Filled from each event's users and used to find the sender of a chat message by its chat id.
     */
    private val matchCache = SpyMatchCache()
    private var messageAdapter: MessageAdapter? = null
    /**
     * Kept across view recreation, so messages received while no view exists appear when
     * onInitViews builds the adapter again.
     */
    private val messages = ArrayList<PopupChatMessage>()
    /**
     * Bound to the looper of the thread that creates the fragment; both listeners post their work
     * through it.
     */
    private val handler = Handler()

    override fun getLayoutId(): Int = R.layout.fragment_spy_room_detail

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        viewModel = ViewModelProvider(this)[SpyViewModel::class.java]
        userListHelper = SpyUserListViewHelper(viewModel)
        // The match event starts the room in its "match_successful" phase.
        val event = try {
            // A missing argument parses to null as well, and then no event is applied.
            Gson().fromJson(arguments?.getString(KEY_MATCH_EVENT), SpyActionEvent::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        event?.let { applyEvent(it) }
        lifecycle.addObserver(chatClient)
        lifecycle.addObserver(keyboardHelper)
        lifecycle.addObserver(bottomBarHelper)
        lifecycle.addObserver(SpyRoomConferenceHelper)
        // Added here and removed in onReset, so each fragment instance registers only once.
        SpyWebSocketHelper.addListener(webSocketListener)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        tracker.pageName = "游戏房间"
        tracker.topicName = "谁是卧底"
        tracker.track()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        userListHelper.bindView(view)
        bottomBarHelper.initView()
        bottomBarHelper.setCollapsed(false)
        // Receives a copy of messages, so later appends change nothing until the next
        // updateMessages call.
        messageAdapter = MessageAdapter(tracker, hashId).also {
            findView<RecyclerView>(R.id.rv_messages)?.adapter = it
            it.updateMessages(ArrayList(messages), null)
        }
        // Mic and speaker changes redraw the bar; speaking and seat changes redraw the seats.
        viewModel.equalLiveData.observe(viewLifecycleOwner, Observer { bottomBarHelper.setCollapsed() })
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // rebuilt view does not add a second set.
        viewModel.newUserIdsLiveData.observe(viewLifecycleOwner, Observer { userListHelper.refreshView() })
        viewModel.outUserIdsLiveData.observe(viewLifecycleOwner, Observer { userListHelper.refreshView() })
    }

    override fun clearViews() {
        super.clearViews()
        userListHelper.release()
        // With the adapter gone, messageListener still appends to messages but skips the redraw.
        messageAdapter = null
    }

    override fun onReset() {
        super.onReset()
        SpyWebSocketHelper.removeListener(webSocketListener)
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        // Tells the hall the room is left, so it returns to matching.
        RxBus.post(SpyConfig())
    }

    /** Copies every value the event carries into the view model; the action names the phase. */
    private fun applyEvent(event: SpyActionEvent) {
        // Only non-null fields are written, so a partial event keeps the earlier values. For
        // example, an event carrying only voteResult leaves room and users unchanged. LiveData
        // values are set directly, so this must run on the main thread.
        val data = event.data
        event.action?.let { viewModel.roomIdLiveData.value = it }
        data?.room?.let { viewModel.roomLiveData.value = it }
        data?.userIds?.let { viewModel.userIdsLiveData.value = it }
        data?.preparedUserIds?.let { viewModel.preparedUserIdsLiveData.value = it }
        data?.waitTime?.let { viewModel.waitTimeLiveData.value = it }
        data?.users?.let {
            viewModel.usersLiveData.value = it
            matchCache.loadUsers(it)
        }
        data?.card?.let { viewModel.cardLiveData.value = it }
        data?.winner?.let { viewModel.winnerLiveData.value = it }
        data?.backUserIds?.let { viewModel.backUserIdsLiveData.value = it }
        data?.voteResult?.let { viewModel.voteResultLiveData.value = it }
        // The round arrives as text: "3" sets 3, and a non-numeric value is skipped.
        data?.round?.toIntOrNull()?.let { viewModel.roundNumberLiveData.value = it }
        data?.result?.let { viewModel.resultLiveData.value = it }
        if (data?.isEnd == true) {
            // The dialog uses this event's values, not those held by the view model.
            SpyResultDialog.newInstance(
                viewModel.buildDialog(data.backUserIds, data.winner, data.backWord, data.frontWord)
            ).show()
        }
    }

    private val webSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            val event = try {
                Gson().fromJson(text, SpyActionEvent::class.java)
            } catch (e: JsonSyntaxException) {
                null
            } ?: return
            // The voice channel's answer is SpyRoomConferenceHelper's; it names no phase.
            if (event.action == "joined_room_detail") return
            // Events of other rooms are dropped.
            val roomId = viewModel.roomLiveData.value?.id
            // An event with no roomId passes. One with a roomId is dropped unless it matches the
            // current room, so before the room is known, every event carrying a roomId is dropped.
            if (event.data?.roomId != null && event.data?.roomId != roomId) return
            // Moves the update off OkHttp's WebSocket thread onto the handler's looper, since
            // applyEvent sets LiveData values directly.
            handler.post {
                applyEvent(event)
                userListHelper.refreshView()
            }
        }
    }

    private val messageListener = object : LoggingMessageListener() {
        override fun onMessageReceived(list: MutableList<EMMessage>?) {
            super.onMessageReceived(list)
            // While there is no chat room yet, every message is ignored.
            val chatRoomId = viewModel.roomLiveData.value?.chatRoomId ?: return
            val current = EMClient.getInstance().currentUser
            // A null list counts as empty, and only messages addressed to the room's chat room are
            // kept.
            val received = list.orEmpty().filter { it.to == chatRoomId }
            if (received.isEmpty()) return
            handler.post {
                received.forEach {
                    // The last argument marks messages sent by the signed-in user.
                    messages.add(PopupChatMessage(matchCache.findByHxId(it.from), it, it.from == current))
                }
                messageAdapter?.updateMessages(ArrayList(messages), null)
            }
        }
    }
}
