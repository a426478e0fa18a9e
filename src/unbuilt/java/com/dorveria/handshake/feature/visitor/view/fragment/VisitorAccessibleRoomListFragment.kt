/*
 * Shows a swipe-to-refresh list of rooms and topics a visitor can listen to, loads it from several
 * room APIs, and joins a room by opening its group chat. loadData zips five requests into
 * RoomDataHelper, then rebuilds calendar reminder ids, reports the page state and resizes the
 * recycled view pool. RxBus events either trigger a full refresh or, when their pageId matches
 * this page, start a join, a scroll to top or a reminder change. joinRoom and loadRoom share the
 * isLoading flag, so only one join runs at a time, and both end by opening the chat for the
 * current room. RoomDataHelper is saved to the state bundle as Gson JSON and restored in initData.
 */
package com.dorveria.handshake.feature.visitor.view.fragment

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.app.chatstation.helper.Navigator
import com.dorveria.handshake.feature.visitor.model.VisitorRoomData as RoomDataHelper
import com.dorveria.handshake.feature.visitor.home.adapter.VisitorHomeAdapter as RoomListAdapter
import com.dorveria.handshake.feature.visitor.event.SubscribeVisitorTopicEvent as AppointmentEvent
import com.dorveria.handshake.biz.visitor.list.event.JoinRoomEvent
import com.dorveria.handshake.biz.visitor.list.event.RoomRefreshEvent
import com.dorveria.handshake.feature.visitor.event.BackActionEvent as RoomStateEvent
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.util.CombinedResult
import com.dorveria.handshake.common.rx.DataTuple5
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.calendarevent.CalendarEventLoader
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.event.ChatRefreshEvent
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.feature.visitor.view.dialog.QuitListeningRoomDialog
import com.dorveria.handshake.feature.visitor.view.dialog.QuitPopupChatStationDialog
import com.dorveria.handshake.feature.visitor.view.dialog.VisitorForbiddenDialog
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.network.api.AudienceRoomApi
import com.dorveria.handshake.flashtalkv2.api.FlashtalkV2Api
import com.dorveria.handshake.flashtalkv2.model.AudienceRoom
import com.dorveria.handshake.flashtalkv2.model.GroupRoom
import com.dorveria.handshake.flashtalkv2.model.Room
import com.dorveria.handshake.mentorflashtalkv2.model.RoomInviteInfo
import com.dorveria.handshake.api.model.RoomTopic
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.mentorflashtalkv3.api.FlashtalkV3Api
import com.dorveria.handshake.mentorflashtalkv3.model.JoinRoomResponse
import com.dorveria.handshake.network.model.ListeningStatusResponse
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Func1
import rx.functions.Func4
import rx.functions.Func5
import rx.schedulers.Schedulers

/**
 * Fragment and back-press handler; the back press is consumed only when it came from a topic whose
 * id and name were passed in.
 */
class VisitorAccessibleRoomListFragment : FDSwipeRefreshListFragment<RoomListAdapter>(), BackPressHandler {
    companion object {
        /**
         * Builds the fragment with its arguments; the three source keys written here must match
         * the keys initData reads back.
         */
        fun newInstance(sourceTopicId: String? = null,
                        sourceTopicName: String? = null,
                        sourceChatId: String? = null,
                        source: String? = null): VisitorAccessibleRoomListFragment {
            val fragment = VisitorAccessibleRoomListFragment()
            // The bundle starts from ArgumentsUtils.createBundle with only the source set, and the
            // source_* strings are added to it.
            val bundle = ArgumentsUtils.createBundle(source, null, null, null, null, null)
            bundle.putString("source_topic_id", sourceTopicId)
            bundle.putString("source_topic_name", sourceTopicName)
            bundle.putString("source_chat_id", sourceChatId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds every list the adapter renders plus reminderIds; it is lateinit, assigned in initData
     * either from saved JSON or as a new instance, and createAdapter reads it.
     */
    private lateinit var dataHelper: RoomDataHelper
    /**
     * Holds the dialog result subscriptions; it is created in initData and disposed in
     * onDestroyFragment, so initData must run first or the lateinit read throws.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * True while joinRoom or loadRoom runs; both return at once when it is set, so a second tap
     * during a join is dropped.
     */
    private var isLoading = false
    /**
     * Set only from the arguments; together with sourceTopicName it decides whether
     * handleBackPressed pops back to that topic.
     */
    private var sourceTopicId: String? = null
    private var sourceTopicName: String? = null
    private var sourceChatId: String? = null

    override fun onDestroyFragment() {
        super.onDestroyFragment()
        // The isDisposed check keeps dispose from running a second time if destroy is called
        // again.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_list
    }

    override fun registerEvents() {
        super.registerEvents()
        // A LoginEvent or LogoutEvent refetches the whole list, since fetchInviteInfo returns
        // different data depending on FeatureSwitch.isLoggedIn().
        addSubscription(bindLifecycle(RxBus.toObservable(LoginEvent::class.java))
                .subscribe({ refreshData() }, ErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(LogoutEvent::class.java))
                .subscribe({ refreshData() }, ErrorAction()))
        // The pageId filter makes only the page that posted the event react, so other instances of
        // this fragment ignore it.
        addSubscription(bindLifecycle(RxBus.toObservable(RoomStateEvent::class.java))
                .filter { event -> event.pageId == pageId() }
                .subscribe({ scrollToTop() }, ErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(JoinRoomEvent::class.java))
                .filter { event -> event.pageId == pageId() }
                .subscribe({ event -> onJoinRoom(event.roomId) }, ErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(RoomRefreshEvent::class.java))
                .subscribe({ refreshData() }, ErrorAction()))
        // Only ChatStateRequest events whose isLive is true, as checked by IsRoomLiveFilter, cause
        // a refresh.
        addSubscription(bindLifecycle(RxBus.toObservable(ChatStateRequest::class.java))
                .filter(IsRoomLiveFilter)
                .subscribe({ refreshData() }, ErrorAction()))
        // A set appointment goes through the calendar permission check and adds a reminder, while
        // a cleared one deletes the stored reminder; both are keyed by the event's topicId.
        addSubscription(bindLifecycle(RxBus.toObservable(AppointmentEvent::class.java))
                .filter { event -> event.pageId == pageId() }
                .subscribe({ event ->
                    if (event.isAppointed) {
                        checkCalendarPermission(event.topicId)
                    } else {
                        cancelReminder(event.topicId)
                    }
                }, ErrorAction()))
        addSubscription(bindLifecycle(RxBus.toObservable(ChatRefreshEvent::class.java))
                .subscribe({ refreshData() }, ErrorAction()))
    }

    /**
     * Runs the five-request zip; if any one request fails the whole load fails, the helper is left
     * as it was and ErrorHandler2 reports the error.
     */
    override fun loadData() {
        // CopyFiveTuple returns a new DataTuple5 holding the same five values, so the tuple's
        // fields reach the subscriber unchanged.
        addSubscription(bindLifecycle(fetchAll()
                .map(CopyFiveTuple))
                .doOnCompleted(Action0 { setLastRefreshSucceeded(true) })
                .doOnError { setLastRefreshSucceeded(false) }
                .doAfterTerminate(Action0 { stopLoading() })
                .subscribe({ tuple ->
                    with(dataHelper) {
                        // The fields are updated in this order, current room, group rooms, topics,
                        // rooms, then audience rooms, before any derived state is rebuilt.
                        updateCurrentRoom(tuple.first)
                        updateGroupRooms(tuple.fourth)
                        updateTopics(tuple.second)
                        updateRooms(tuple.third)
                        updateAudienceRooms(tuple.fifth)
                    }
                    // Reminder ids are rebuilt from the fresh topics before the pool is resized,
                    // and updateRecycledPool ends with notifyDataSetChanged so the adapter shows
                    // both.
                    updateCalendarReminders()
                    updateScreenView()
                    updateRecycledPool()
                }, ErrorHandler2(this)))
    }

    override fun createAdapter(): RoomListAdapter {
        // The adapter keeps a reference to dataHelper, not a copy, so updates to the helper appear
        // after notifyDataSetChanged.
        return RoomListAdapter(dataHelper, pageId(), recyclerView.recycledViewPool)
    }

    override fun initViews(bundle: Bundle?) {
        super.initViews(bundle)
        // After a state restore with a successful last refresh, the restored helper is already
        // filled, so only the pool is resized and no fetch is needed to show the rows.
        if (lastRefreshSucceeded() == true) {
            updateRecycledPool()
        }
    }

    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)
        if (bundle != null) {
            // The flag is written only when it is non-null; on restore a missing key reads as
            // false from getBoolean, which makes onResume refresh.
            lastRefreshSucceeded()?.let { bundle.putBoolean("refresh-data-successfully-for-last-time", it) }
            // The whole helper is stored as JSON, including reminderIds, so initData can rebuild
            // the list without a network call.
            bundle.putString("data-helper", Gson().toJson(dataHelper))
        }
    }

    override fun onResume() {
        super.onResume()
        // A null or false last result schedules a refresh after a 300 ms timer; the subscription
        // is bound to the lifecycle, so a timer still pending is cut off with it.
        if (lastRefreshSucceeded() != true) {
            addSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({ refreshData() }, ErrorAction()))
        }
    }

    override fun handleBackPressed(): Boolean {
        // The && chain short-circuits, so popBackStack is called only when both source strings are
        // non-empty, and its own result decides whether the press is consumed.
        return !sourceTopicId.isNullOrEmpty()
                && !sourceTopicName.isNullOrEmpty()
                && BackStackManager.popBackStack(sourceTopicId, sourceTopicName, chatId = sourceChatId, animated = true)
    }

    private fun setListeningRoomFlag(flag: Boolean) {
        isLoading = flag
    }

    /**
     * Used with map rather than filter, so a failed check still emits false instead of dropping
     * the item; on success it first posts RoomRefreshEvent, which makes every page listening for
     * it refetch.
     */
    private object ListeningRoomFilter : Func1<ListeningStatusResponse?, Boolean> {
        override fun call(response: ListeningStatusResponse?): Boolean {
            return if (response?.success == true) {
                RxBus.post(RoomRefreshEvent())
                true
            } else {
                false
            }
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // The load type is set to refresh before the base class can start loading.
        setLoadType("refresh")
        arguments?.let {
            sourceTopicId = it.getString("source_topic_id")
            sourceTopicName = it.getString("source_topic_name")
            sourceChatId = it.getString("source_chat_id")
        }
        // A non-null bundle means a restore: the helper is parsed from JSON only when the key
        // exists, otherwise the check below creates an empty one.
        if (bundle != null) {
            val gson = Gson()
            val serializedData = bundle.getString("data-helper")
            serializedData?.let { dataHelper = gson.fromJson(it, RoomDataHelper::class.java) }
            setLastRefreshSucceeded(bundle.getBoolean("refresh-data-successfully-for-last-time"))
        }
        // Covers both a first start and a saved bundle without data-helper, so dataHelper is
        // always set before createAdapter and loadData read it.
        if (!this::dataHelper.isInitialized) {
            dataHelper = RoomDataHelper()
        }
        compositeDisposable = CompositeDisposable()
    }

    private fun refreshAdapter() {
        // The adapter may be null before the list is built, in which case nothing is redrawn.
        this.listAdapter?.notifyDataSetChanged()
    }

    private fun showForbiddenDialog() {
        // The subscription to the dialog result goes into compositeDisposable, so it is disposed
        // with the fragment; the result itself is not used.
        compositeDisposable.add(VisitorForbiddenDialog.create().getResult().subscribe())
    }

    /**
     * Shown when the join failed with you_are_listening; confirming runs loadRoom, which leaves
     * the current conference before joining again.
     */
    private fun confirmQuitListening(roomId: String?) {
        compositeDisposable.add(QuitListeningRoomDialog.newInstance().showForResult()
                .subscribe(Consumer<Boolean> { if (it) loadRoom(roomId) }, ThrowableIgnorer, EmptyAction))
    }

    /**
     * Error consumer that discards every throwable, so a dialog error neither crashes nor reaches
     * the user.
     */
    private object ThrowableIgnorer : Consumer<Throwable> {
        override fun accept(e: Throwable) { }
    }

    /**
     * Completion action that does nothing.
     */
    private object EmptyAction : Action {
        override fun run() {}
    }

    private fun onJoinRoom(roomId: String?) {
        // When the popup chat station is showing, the user must confirm closing it before the join
        // starts; otherwise the join runs at once.
        if (Navigator.isPopupChatStationShowing(activity)) {
            confirmQuitChatStation(roomId)
        } else {
            joinRoom(roomId)
        }
    }

    private fun confirmQuitChatStation(roomId: String?) {
        // Only a true dialog result starts joinRoom; false, errors and completion do nothing.
        compositeDisposable.add(QuitPopupChatStationDialog.newInstance().showForResult()
                .subscribe(Consumer<Boolean> { if (it) { joinRoom(roomId) }}, ThrowableSwallower, NoOpAction))
    }

    private fun updateCalendarReminders() {
        // The map is cleared first so reminders for topics that are gone or have started are
        // dropped; without a context it stays empty.
        dataHelper.reminderIds.clear()
        (context)?.let { appContext ->
            dataHelper.topics
                    ?.filter { it.started == false && !it.id.isNullOrEmpty() }
                    ?.forEach { roomTopic ->
                        val title = roomTopic.title
                        // Only topics not yet started, with a non-empty id, a non-empty title and
                        // a parseable start time are looked up.
                        val timeStamp = DateUtils.parseTime(roomTopic.startTime)
                        if (!title.isNullOrEmpty() && timeStamp != null) {
                            // Finds an existing calendar event by the same formatted title and
                            // start time that setReminder writes, so a reminder set earlier is
                            // found again after a refresh.
                            CalendarEventLoader.findEventId(appContext, String.format(appContext.getString(R.string.calendar_event_main_content_format), title), timeStamp)
                                    ?.toLong()
                                    ?.let { newReminderId ->
                                        dataHelper.reminderIds.put(roomTopic.id, newReminderId)
                                    }
                        }
                    }
        }
    }

    private fun updateScreenView() {
        with(screenViewHelper) {
            setPageName("旁听房间列表")
            // The first match wins: any accessible rooms give the first state, otherwise non-empty
            // upcoming topics give the second, otherwise the third.
            setPageState(when {
                dataHelper.hasAccessibleRooms -> "有可旁听房间"
                !dataHelper.upcomingTopics.isNullOrEmpty() -> "可旁听局预告"
                else -> "空"
            })
            // Tracked after every successful full load, so each refresh reports the page again.
            track()
        }
    }

    private fun updateRecycledPool() {
        (recyclerView)?.let { recyclerView ->
            val dataSize = dataHelper.roomCount
            // With more than five rooms the pool for the room view type grows to the room count,
            // e.g. 12 rooms allow 12 cached room views; at five or fewer the pool's current limit
            // is kept.
            if (dataSize > 5) {
                (recyclerView.adapter as? RoomListAdapter)?.let { adapter ->
                    recyclerView.recycledViewPool.setMaxRecycledViews(adapter.roomViewType, dataSize)
                }
            }
        }
        // Runs even when the recycler view is null or the list is small, so every caller gets the
        // redraw.
        refreshAdapter()
    }

    /**
     * The parameter holds the event's topicId; with permission granted the reminder is added at
     * once, otherwise it is added only after the user grants it.
     */
    private fun checkCalendarPermission(roomId: String?) {
        (context)?.let {appContext ->
            if (CalendarEventLoader.hasPermission(appContext)) {
                setReminder(appContext, roomId)
            } else {
                CalendarEventLoader.requestPermission(appContext).subscribe({ granted ->
                    if (granted) {
                        setReminder(appContext, roomId)
                    } else {
                        // A denied request shows the failure toast and no reminder id is stored.
                        showToast("设置预约提醒失败")
                    }
                }, ErrorAction())
            }
        }
    }

    private fun setReminder(context: Context, roomId: String?) {
        // The id is looked up among topics; when no topic matches, or the title is empty or the
        // time does not parse, nothing happens and no toast is shown.
        val room = dataHelper.findTopic(roomId)
        room?.let {
            val title = room.title
            val timeStamp = DateUtils.parseTime(it.startTime)
            if (!title.isNullOrEmpty() && timeStamp != null) {
                // The event text uses the same format string as updateCalendarReminders so that
                // findEventId can match it later.
                val newReminderId = CalendarEventLoader.insertEvent(context, String.format(context.getString(R.string.calendar_event_main_content_format), title), timeStamp)
                // A null id means the insert failed; only a non-null id is stored and redrawn, so
                // the row's reminder state follows the map.
                if (newReminderId != null) {
                    dataHelper.reminderIds.put(roomId, newReminderId)
                    refreshAdapter()
                    showToast("设置预约提醒成功")
                } else {
                    showToast("设置预约提醒失败")
                }
            }
        }
    }

    private fun cancelReminder(roomId: String?) {
        (context)?.let { appContext ->
            val reminderId = dataHelper.reminderIds[roomId]
            // Only a topic with a stored reminder id is cancelled; any other id is silently
            // ignored.
            if (reminderId != null) {
                // The entry is removed from the map before the calendar event is deleted, and the
                // adapter then redraws the row without it.
                dataHelper.reminderIds.remove(roomId)
                CalendarEventLoader.deleteEvent(appContext, reminderId)
                refreshAdapter()
                showToast("已取消预约提醒")
            }
        }
    }

    private fun openGroupChat() {
        // Opens the chat only when a current room was loaded, passing its id, chatId and
        // roomChatId to GroupChatDetailFragment.
        dataHelper.currentRoom?.let { roomData ->
            GroupChatDetailFragment.newInstance(true, mid = roomData.id, voipId = roomData.chatId, name = roomData.roomChatId, screenParameters = screenViewHelper.screenParameters).start()
        }
    }

    private fun joinRoom(roomId: String?) {
        // Returns at once while another join or load is running; the flag is cleared on success
        // and in doOnError.
        if (isLoading) return
        setListeningRoomFlag(true)
        startLoading()
        // Joins first, then reloads invite info, topics, rooms and group rooms; audience rooms are
        // not refreshed on this path.
        addSubscription(bindLifecycle(fetchRoomData(roomId))
                .doOnError {
                    // doOnError clears the flag and the spinner before ErrorHandler2 runs, so the
                    // dialogs it opens can start a new loadRoom or joinRoom.
                    setListeningRoomFlag(false)
                    stopLoading()
                }
                .subscribe({ result ->
                    with(dataHelper) {
                        updateCurrentRoom(result.first)
                        updateTopics(result.second)
                        updateRooms(result.third)
                        updateGroupRooms(result.fourth)
                    }
                    // The pool is resized and the list redrawn before the chat opens, so the list
                    // is current when the user comes back.
                    updateRecycledPool()
                    openGroupChat()
                    setListeningRoomFlag(false)
                    stopLoading()
                }, object : ErrorHandler2(context) {
                    override fun handleError(code: Int, error: ApiError?) {
                        // forbidden_to_join shows the forbidden dialog, you_are_listening asks to
                        // quit the other room, and any other code falls to the default handler.
                        when (error?.code) {
                            "forbidden_to_join" -> showForbiddenDialog()
                            "you_are_listening" -> confirmQuitListening(roomId)
                            else -> super.handleError(code, error)
                        }
                    }
                }))
    }

    private fun loadRoom(roomId: String?) {
        // Uses the same isLoading guard as joinRoom, so both paths cannot run at once.
        if (isLoading) return
        setListeningRoomFlag(true)
        startLoading()
        // fetchRoomDetails may emit null when the listening check fails, and then the helper and
        // the chat are left untouched.
        addSubscription(bindLifecycle(fetchRoomDetails(roomId))
                .doOnError {
                    setListeningRoomFlag(false)
                    stopLoading()
                }
                .subscribe({ result ->
                    if (result != null) {
                        // Same update order as in joinRoom, with audience rooms not refreshed.
                        with(dataHelper) {
                            updateCurrentRoom(result.first)
                            updateTopics(result.second)
                            updateRooms(result.third)
                            updateGroupRooms(result.fourth)
                        }

                        updateRecycledPool()
                        openGroupChat()
                    }
                    // The flag and spinner are reset on both the null and the non-null result.
                    setListeningRoomFlag(false)
                    stopLoading()
                }, object : ErrorHandler2(context) {
                    // Only forbidden_to_join has its own dialog here; you_are_listening goes to
                    // the default handler.
                    override fun handleError(code: Int, error: ApiError?) {
                        when (error?.code) {
                            "forbidden_to_join" -> showForbiddenDialog()
                            else -> super.handleError(code, error)
                        }
                    }
                }))
    }

    /**
     * All five requests run on the io scheduler, and zip emits one tuple once each source has
     * emitted.
     */
    private fun fetchAll(): Observable<DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?>> {
        return Observable.zip(
                fetchInviteInfo(),
                fetchTopics(),
                fetchRooms(),
                fetchGroupRooms(),
                fetchAudienceRooms(), ZipRoomData)
    }

    /**
     * Packs the five zipped results into one DataTuple5 in the order the sources are listed.
     */
    private object ZipRoomData : Func5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?, DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?>> {
        override fun call(info: RoomInviteInfo?, topics: List<RoomTopic>?, rooms: List<Room>?, groupRooms: List<GroupRoom>?, audienceRooms: List<AudienceRoom>?): DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?> {
            return DataTuple5(info, topics, rooms, groupRooms, audienceRooms)
        }
    }

    /**
     * Builds a new DataTuple5 from the same five values in the same order.
     */
    private object CopyFiveTuple: Func1<DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?>, DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?>> {
        override fun call(tuple: DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?>): DataTuple5<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, List<AudienceRoom>?> {
            val first = tuple.first
            val second = tuple.second
            val third = tuple.third
            val fourth = tuple.fourth
            val fifth = tuple.fifth
            return DataTuple5(first, second, third, fourth, fifth)
        }
    }

    /**
     * Same packing as ZipRoomData for the four lists used after a join, without audience rooms.
     */
    private object ZipRoomLists : Func4<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?, CombinedResult<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?>> {
        override fun call(info: RoomInviteInfo?, topics: List<RoomTopic>?, rooms: List<Room>?, groupRooms: List<GroupRoom>?): CombinedResult<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?> {
            return CombinedResult(info, topics, rooms, groupRooms)
        }
    }

    /**
     * With no invite info or an empty id it emits null and skips leaving; otherwise it leaves the
     * conference and then emits the invite's chatId.
     */
    private object  RoomTitleMapper : Func1<RoomInviteInfo?, Observable<out String?>> {
        override fun call(info: RoomInviteInfo?): Observable<out String?> {
            return if (info?.id.isNullOrEmpty()) {
                Observable.just(null)
            } else {
                ConferenceHelper.leaveConference(true).map { info?.chatId }
            }
        }
    }


    /**
     * Asks the v3 API whether the given id can be listened to; the result passes through
     * ListeningRoomFilter, so success also posts RoomRefreshEvent.
     */
    private fun checkRoomPermission(roomId: String?): Observable<Boolean> {
        return ApiClient.getInstance().create(FlashtalkV3Api::class.java)
                .checkListening(null, roomId)
                .subscribeOn(Schedulers.io())
                .map(ListeningRoomFilter)
    }

    private fun fetchInviteInfo(): Observable<RoomInviteInfo?> {
        // When FeatureSwitch.isLoggedIn() is false no request is sent and null is emitted at once,
        // so the zips still complete for a visitor who is logged out.
        return if (FeatureSwitch.isLoggedIn()) {
            ApiManager.getInstance().create(FlashtalkV2Api::class.java)
                    .getInviteInfo(null)
                    .subscribeOn(Schedulers.io())
        } else {
            Observable.just(null)
        }
    }

    /**
     * The response value is not read; the caller only waits for it before reloading the lists.
     */
    private fun fetchJoinRoom(roomId: String?): Observable<JoinRoomResponse> {
        return ApiClient.getInstance().create(FlashtalkV3Api::class.java)
                .joinRoom(null, roomId, null)
                .subscribeOn(Schedulers.io())
    }

    private fun fetchTopics(): Observable<List<RoomTopic>> {
        return ApiManager.getInstance().create(FlashtalkV2Api::class.java).getTopics(null).subscribeOn(Schedulers.io())
    }

    private fun fetchRooms(): Observable<List<Room>> {
        return ApiManager.getInstance().create(FlashtalkV2Api::class.java)
                .getRooms(null)
                .subscribeOn(Schedulers.io())
    }

    private fun fetchGroupRooms(): Observable<List<GroupRoom>> {
        return ApiManager.getInstance().create(FlashtalkV2Api::class.java).getGroupRooms(null).subscribeOn(Schedulers.io())
    }

    private fun fetchAudienceRooms(): Observable<List<AudienceRoom>> {
        // The last argument, audience, selects which rooms AudienceRoomApi returns; the other
        // filters are null.
        return ApiManager.getInstance().create(AudienceRoomApi::class.java).getRooms(null, null, null, null, "audience").subscribeOn(Schedulers.io())
    }

    /**
     * Runs in sequence: load invite info, leave any conference and get its chatId, check listening
     * when a chatId exists, then join and reload only when that check passed.
     */
    private fun fetchRoomDetails(roomId: String?): Observable<CombinedResult<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?>?> {
        return fetchInviteInfo()
                .flatMap(RoomTitleMapper)
                .flatMap {
                    // With no chatId there is nothing to check, so true is emitted and the join
                    // goes ahead.
                    if (!it.isNullOrEmpty()) {
                        checkRoomPermission(it)
                    } else {
                        Observable.just(true)
                    }
                }
                .flatMap {
                    // A false check emits null instead of an error, which loadRoom treats as
                    // nothing to update.
                    if (it == true) {
                        fetchRoomData(roomId)
                    } else {
                        Observable.just(null)
                    }
                }
    }

    private fun fetchRoomData(roomId: String?): Observable<CombinedResult<RoomInviteInfo?, List<RoomTopic>?, List<Room>?, List<GroupRoom>?>> {
        // The join must finish before the four reloads start, so the lists reflect the room just
        // joined.
        return fetchJoinRoom(roomId).flatMap {
            Observable.zip(
                    fetchInviteInfo(),
                    fetchTopics(),
                    fetchRooms(),
                    fetchGroupRooms(), ZipRoomLists)
        }
    }

    /**
     * Passes only requests whose isLive is true.
     */
    private object IsRoomLiveFilter: Func1<ChatStateRequest, Boolean> {
        override fun call(request: ChatStateRequest): Boolean {
            return request.isLive
        }
    }

    /**
     * Completion action that does nothing, used by the chat station dialog.
     */
    private object NoOpAction : Action {
        override fun run() {}
    }

    /**
     * Error consumer that discards every throwable from the chat station dialog.
     */
    private object ThrowableSwallower : Consumer<Throwable> {
        override fun accept(e: Throwable) { }
    }
}
