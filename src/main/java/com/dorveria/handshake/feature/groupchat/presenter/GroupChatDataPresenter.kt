/*
 * Loads the voice room page's data for a GroupChatDetailFragment, which it reaches through a weak
 * reference stored when it observes ON_CREATE. refresh builds one observable per part and wraps
 * each in part, so a failure becomes null, sets the fragment's updated flag and queues the error.
 * The parts are then zipped into Parts for onGroupChatDataLoaded. loadRoomMembers reloads only the
 * room, and loadMoreMessages pages older history from the local database. Three flags skip a call
 * while the same kind of load runs, and each flag is cleared when its stream terminates.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.coreapi.model.SpeakQuota
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.CountdownInfo
import com.dorveria.handshake.model4.IdListRequest
import com.dorveria.handshake.model4.ParlorInfo2
import com.dorveria.handshake.model4.QuestionPage
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model5.DiscountItem
import com.dorveria.handshake.network.api2.PrivilegeApi
import com.dorveria.handshake.network.api2.RoomApi
import com.dorveria.handshake.network4.RetrofitClient
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Loads what the voice room page shows: the user's application, the room (its members, the
 * listeners, who is on the mic, the current question and the mute countdowns), the chat history,
 * the user's cards and privileges and, for a listener, the speak quota. Every part loads on its
 * own: a failed part is reported through the page's pending errors and keeps its previous value.
 */
class GroupChatDataPresenter : LifecycleObserver {

    /**
     * One load of the page. Parts that were not requested or failed are null, and the page's
     * matching updated flag is false.
     */
    class Parts(
        val application: ChatRoomDetail?,
        val room: RoomBundle?,
        val crowdMembers: ParlorInfo2?,
        val agoraMembers: IdListRequest?,
        val question: QuestionPage?,
        val hangups: List<CountdownInfo>?,
        val messages: List<EMMessage>?,
        val userCard: CardStats?,
        val privileges: List<DiscountItem>?,
        val speakQuota: SpeakQuota?
    )

    /**
     * Weak, so the presenter does not keep the fragment reachable; every entry point returns early
     * once the reference is empty.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

    private val fragment: GroupChatDetailFragment?
        get() = fragmentRef?.get()

    private var loading = false

    private var loadingMembers = false

    private var loadingMessages = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not a GroupChatDetailFragment stores an empty reference, so every later
        // load returns at once.
        fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
    }

    /**
     * Loads every part of the page again.
     */
    fun refresh() {
        val fragment = fragment ?: return
        // A refresh that arrives while one is running is dropped, not queued.
        if (loading) return
        loading = true
        val crowdMember = fragment.isCrowdMember()
        val applicationId = fragment.getApplicationId()
        val roomId = fragment.getRoomId()
        val chatId = fragment.getChatId()

        // Only a non-crowd member with an application id fetches the application. Everyone else
        // counts it as updated, with a null value.
        val application: Observable<ChatRoomDetail?> = if (!crowdMember && !applicationId.isNullOrEmpty()) {
            part(MaskedBallApi.fetchApplicationDetail(applicationId)) { fragment.setApplicationUpdated(it) }
        } else {
            fragment.setApplicationUpdated(true)
            // A placeholder item, because zip emits only after each of its six sources has
            // emitted.
            Observable.just(null)
        }
        // The same room loader that loadRoomMembers uses; refresh then unpacks its parts into
        // Parts.
        val room = part(loadRoom(crowdMember, applicationId, roomId)) { fragment.setRoomUpdated(it) }
        val messages = part(loadMessages(chatId)) { fragment.setMessagesUpdated(it) }
        val userCard = part(RetrofitClient.getInstance().create(CardApi::class.java)
            .getReceivedCards(null, null, null).subscribeOn(Schedulers.io())) { fragment.setUserCardUpdated(it) }
        val privileges = part(Mentorflashtalkv3NetManager.getInstance().create(PrivilegeApi::class.java)
            .getUserPrivileges(null).subscribeOn(Schedulers.io())) { fragment.setGiftsUpdated(it) }
        // The speak quota is fetched only for a crowd member with a room id; otherwise it counts
        // as updated and null.
        val speakQuota: Observable<SpeakQuota?> = if (crowdMember && !roomId.isNullOrEmpty()) {
            part(Mentorflashtalkv3NetManager.getInstance().create(RoomApi::class.java)
                .getSpeakQuota(null, roomId).subscribeOn(Schedulers.io())) { fragment.setSpeakQuotaUpdated(it) }
        } else {
            fragment.setSpeakQuotaUpdated(true)
            Observable.just(null)
        }
        // admin users come with the room members
        fragment.setAdminUsersUpdated(true)

        // Each part ends with observeOn(mainThread), so zip emits on the main thread. Because part
        // turns errors into null, one failing part does not stop the others from reaching
        // onGroupChatDataLoaded.
        fragment.addSubscription(fragment.bindLifecycle(
            Observable.zip(application, room, messages, userCard, privileges, speakQuota) { app, roomParts, history,
                                                                                            cards, privilegeList, quota ->
                Parts(app, roomParts?.room, roomParts?.crowdMembers, roomParts?.agoraMembers, roomParts?.question,
                    roomParts?.hangups, history, cards, privilegeList, quota)
            })

            .doOnTerminate { loading = false }
            .subscribe({ this.fragment?.onGroupChatDataLoaded(it) }, IgnoreThrowableAction()))
    }

    /**
     * Reloads the room and its members only, e.g. after someone joined, left or was muted. A load
     * already running is not repeated unless forced.
     */
    fun loadRoomMembers(applicationId: String?, roomId: String?, force: Boolean) {
        val fragment = fragment ?: return
        // With force, a second load runs beside the first, and whichever terminates first clears
        // the flag.
        if (loadingMembers && !force) return
        loadingMembers = true
        // The result is moved to the main thread before onRoomMembersLoaded touches the fragment.
        fragment.addSubscription(fragment.bindLifecycle(
            loadRoom(fragment.isCrowdMember(), applicationId, roomId).observeOn(AndroidSchedulers.mainThread()))
            .doOnTerminate { loadingMembers = false }
            .subscribe({ this.fragment?.onRoomMembersLoaded(it.room, it.crowdMembers, it.agoraMembers) },
                IgnoreThrowableAction()))
    }

    /**
     * Loads the page of chat history before the oldest message shown.
     */
    fun loadMoreMessages() {
        val fragment = fragment ?: return
        val chatId = fragment.getChatId()
        // Without a chat id there is no conversation to page, so nothing is loaded.
        if (loadingMessages || chatId.isNullOrEmpty()) return
        loadingMessages = true
        fragment.addSubscription(fragment.bindLifecycle(Observable.fromCallable {
            val conversation = conversation(chatId)
            // The first message held in the conversation is the start point for up to PAGE_SIZE
            // older messages; a conversation with no messages passes null.
            conversation.loadMoreMsgFromDB(conversation.allMessages.firstOrNull()?.msgId, PAGE_SIZE)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()))
            .doOnTerminate { loadingMessages = false }
            .subscribe({ this.fragment?.onMoreMessagesLoaded(it) }, IgnoreThrowableAction()))
    }

    /**
     * Room data as loadRoom produces it. refresh copies all five fields into Parts, while
     * loadRoomMembers passes on only the first three.
     */
    private class RoomParts(
        val room: RoomBundle?,
        val crowdMembers: ParlorInfo2?,
        val agoraMembers: IdListRequest?,
        val question: QuestionPage?,
        val hangups: List<CountdownInfo>?
    )

    /**
     * A member sees the room through the application; a listener through the room, whose crowd
     * view carries the same topic, room and members.
     */
    private fun loadRoom(crowdMember: Boolean, applicationId: String?, roomId: String?): Observable<RoomParts> {
        /**
         * Resolves the room bundle, the crowd view and the agora members from either the
         * application or the room.
         */
        val head: Observable<Triple<RoomBundle?, ParlorInfo2?, IdListRequest?>> = when {
            !crowdMember && !applicationId.isNullOrEmpty() ->
                MaskedBallApi.getApplicationWithMembers(applicationId).flatMap { pair ->
                    val crowdRoomId = roomId ?: pair.first?.room?.id
                    if (crowdRoomId.isNullOrEmpty()) {
                        // With no room id known, the crowd view is null but the application's data
                        // still goes through.
                        Observable.just(Triple(pair.first, null, pair.second))
                    } else {
                        // A failed room head becomes a null crowd view instead of failing the
                        // whole room load.
                        MaskedBallApi.getRoomHead(crowdRoomId).onErrorReturn { null }
                            .map { Triple(pair.first, it, pair.second) }
                    }
                }
            // The listener path copies the crowd view's members, room and topic into a new
            // RoomBundle, so readers find the room in the same place on both paths.
            !roomId.isNullOrEmpty() ->
                MaskedBallApi.getRoomWithMembers(roomId).map { pair ->
                    val crowd = pair.first
                    val bundle = crowd?.let {
                        RoomBundle().apply {
                            setMembers(it.members)
                            setRoom(it.room)
                            setTopic(it.topic)
                        }
                    }
                    Triple(bundle, crowd, pair.second)
                }
            else -> return Observable.error(IllegalStateException("room not known"))
        }
        return head.flatMap { (bundle, crowd, agora) ->
            val id = roomId ?: bundle?.room?.id
            if (id.isNullOrEmpty()) {
                Observable.just(RoomParts(bundle, crowd, agora, null, null))
            } else {
                // A failed config only nulls the question, but a failed member list fails the
                // whole room load.
                Observable.zip(MaskedBallApi.getRoomConfig(id).onErrorReturn { null },
                    MaskedBallApi.getRoomMemberList(id)) { question, hangups ->
                    RoomParts(bundle, crowd, agora, question, hangups)
                }
            }
        }
    }

    private fun loadMessages(chatId: String?): Observable<List<EMMessage>> {
        // No chat id gives an empty history, which part counts as loaded.
        if (chatId.isNullOrEmpty()) return Observable.just(emptyList())
        return Observable.fromCallable {
            val conversation = conversation(chatId)
            // The database is read only when the conversation holds nothing in memory, so a
            // refresh keeps the pages already loaded.
            if (conversation.allMessages.isEmpty()) {
                conversation.loadMoreMsgFromDB(null, PAGE_SIZE)
            }
            conversation.allMessages.toList()
        }.subscribeOn(Schedulers.io())
    }

    private fun conversation(chatId: String): EMConversation =
        EMClient.getInstance().chatManager().getConversation(chatId, EMConversation.EMConversationType.GroupChat, true)

    /**
     * Marks the part loaded or not and turns a failure into null, keeping the error for the page.
     */
    private fun <T> part(source: Observable<T>, updated: (Boolean) -> Unit): Observable<T?> {
        // Moving to the main thread first means the updated callback and the pending error list
        // are touched on the main thread, for values and errors alike.
        return source.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { updated(true) }
            .map(Func1<T, T?> { it })
            .onErrorReturn { error ->
                updated(false)
                // If the fragment is gone, the error is dropped.
                fragment?.getPendingErrors()?.add(error)
                null
            }
    }

    companion object {
        /**
         * The number of messages read per database page, used for both the first load and each
         * older page.
         */
        private const val PAGE_SIZE = 20
    }
}
