/*
 * Shows a grid of rooms that can be listened in on, drawn by VisitorHomeAdapter from a
 * VisitorRoomData held in dataHelper. onRefresh loads a VisitorDetail, fills dataHelper, rebuilds
 * the topic-to-calendar-event map, sends page tracking and sizes the recycled view pool before
 * redrawing. Several bus events only trigger refreshData, while back and reminder events are
 * handled only when their eventFilter equals hashId. Reminders go through CalendarEventHelper and
 * are mirrored in dataHelper.topicCalendarEvent. dataHelper and the last-load-success flag survive
 * saved state as Gson JSON and a boolean.
 */
package com.dorveria.handshake.feature.visitor.listing

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import com.dorveria.handshake.feature.maskedball.model.event.UseSpeakCardSuccessEvent
import com.dorveria.handshake.feature.visitor.ListenBlindDateRoomHelper
import com.dorveria.handshake.feature.visitor.ListenRoomHelper
import com.dorveria.handshake.feature.visitor.VisitorDetail
import com.dorveria.handshake.feature.visitor.VisitorPlaceholder
import com.dorveria.handshake.feature.visitor.model.VisitorRoomData
import com.dorveria.handshake.feature.visitor.home.adapter.VisitorHomeAdapter
import com.dorveria.handshake.feature.visitor.event.BackActionEvent
import com.dorveria.handshake.feature.visitor.event.SubscribeVisitorTopicEvent
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.feature.visitor.loadVisitorPage
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.analytics.bundle.SensorsBundles.buildFrom
import io.reactivex.disposables.CompositeDisposable
import rx.Observable
import java.util.concurrent.TimeUnit

class ListenRoomListFragment : FDSwipeRefreshListFragment<VisitorHomeAdapter?>(), BackPressHandler {
    override fun getLayoutId(): Int = R.layout.fragment_listen_room_list

    /**
     * The three source values are read from arguments in onReadArguments and used only by
     * onBackPressed.
     */
    private var sourceTopicId: String? = null
    private var sourceTopicName: String? = null
    private var sourceChatId: String? = null
    /**
     * Restored from JSON or created empty in onReadArguments; any access before that throws, being
     * lateinit.
     */
    private lateinit var dataHelper: VisitorRoomData
    private lateinit var compositeDisposable: CompositeDisposable
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // TitleBundleFlagArgs and TitleArgs posts carry nothing used here; either one only
        // triggers a reload.
        addSubscription(
            bindToLifecycle(
                RxBus.observe(
                    TitleBundleFlagArgs::class.java
                )
            ).subscribe({ titleBundleFlagArgs: TitleBundleFlagArgs? -> refreshData() }, IgnoreThrowableAction())
        )
        addSubscription(
            bindToLifecycle(
                RxBus.observe(
                    TitleArgs::class.java
                )
            ).subscribe({ titleArgs: TitleArgs? -> refreshData() }, IgnoreThrowableAction())
        )
        // Back requests are acted on only when their eventFilter equals this page's hashId; others
        // are dropped by the filter.
        addSubscription(bindToLifecycle(RxBus.observe(BackActionEvent::class.java))
            .filter { backActionEvent: BackActionEvent ->
                backActionEvent.eventFilter == hashId
            }
            .subscribe({ backActionEvent: BackActionEvent? -> goBack() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(VisitorRefreshEvent::class.java))
            .subscribe({ visitorRefreshEvent: VisitorRefreshEvent? ->
                refreshData()
            }, IgnoreThrowableAction()))
        // Reloads when the pair's flag is set, or when its first value equals the id of the topic
        // being listened to; a null listeningTopic or null id never matches.
        addSubscription(bindToLifecycle(RxBus.observe(PairWithFlag::class.java))
            .filter { pair: PairWithFlag ->
                pair.flag || (dataHelper.listeningTopic != null && dataHelper.listeningTopic!!
                    .getId() != null && dataHelper.listeningTopic!!
                    .getId() == pair.first)
            }
            .subscribe({ longPairWithFlag: PairWithFlag? ->
                refreshData()
            }, IgnoreThrowableAction()))
        // Reminder toggles are filtered by hashId too; isSubscribeAction picks adding, which may
        // first ask for calendar permission, or cancelling.
        addSubscription(bindToLifecycle(RxBus.observe(SubscribeVisitorTopicEvent::class.java))
            .filter { subscribeVisitorTopicEvent: SubscribeVisitorTopicEvent ->
                subscribeVisitorTopicEvent.eventFilter == hashId
            }
            .subscribe({ subscribeVisitorTopicEvent: SubscribeVisitorTopicEvent ->
                if (subscribeVisitorTopicEvent.isSubscribeAction) {
                    requestReminder(subscribeVisitorTopicEvent.topicId)
                } else {
                    cancelReminder(subscribeVisitorTopicEvent.topicId)
                }
            }, IgnoreThrowableAction()))
        // Speak-card success and placeholder events both force a full reload.
        addSubscription(bindToLifecycle(RxBus.observe(UseSpeakCardSuccessEvent::class.java))
            .subscribe({ useSpeakCardSuccessEvent: UseSpeakCardSuccessEvent? ->
                refreshData()
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(VisitorPlaceholder::class.java))
            .subscribe({ visitorPlaceholder: VisitorPlaceholder? ->
                refreshData()
            }, IgnoreThrowableAction()))
    }

    /**
     * RecyclerView keeps 5 recycled views per type by default, so with more rooms the topic room
     * type's limit is raised to the room count, e.g. 8 rooms allow 8 pooled holders. With 5 or
     * fewer the limit is left unchanged.
     */
    private fun prepareRecycledPool() {
        if (recyclerView != null) {
            val maxRoomSize = dataHelper.getMaxRoomSize()
            if (maxRoomSize > 5) {
                val recyclerView: RecyclerView? = recyclerView
                val homeAdapter =
                    recyclerView!!.getAdapter() as? VisitorHomeAdapter
                if (homeAdapter != null) {
                    recyclerView.getRecycledViewPool()
                        .setMaxRecycledViews(homeAdapter.topicRoomViewType, maxRoomSize)
                }
            }
        }
        // Runs even when recyclerView is null or the pool was not changed, so the adapter is
        // always refreshed.
        onLoadingChanged()
    }

    private fun onLoadingChanged() {
        // Does nothing until the adapter exists.
        if (adapter != null) adapter!!.refresh()
    }

    // Rebuilds the topic id -> calendar event id map from events already in the calendar
    private fun setupPlaceholderClicks() {
        // Cleared first so ids from an earlier load or restored state don't linger; with no
        // context the map stays empty.
        dataHelper.topicCalendarEvent.clear()
        if (context == null) return
        if (dataHelper.publicRoomList != null) {
            for (party in dataHelper.publicRoomList!!) {
                // Only rooms not yet started can hold a reminder; comparing with false also skips
                // a null isStarted.
                if (party.isStarted == false) {
                    if (party.id.isNullOrEmpty()) continue
                    val startTime = DateUtils.parseIsoTimeNoMillis(party.dateStarted)
                    if (party.name.isNullOrEmpty() || startTime == null) continue
                    // Built from the same resource as in addReminder, so findEvent can match
                    // events this page created by title and start time.
                    val title = String.format(getString(R.string.visitor_topic_calendar_event_title), party.name)
                    val eventId =
                        CalendarEventHelper.findEvent(context!!, title, startTime)
                    if (eventId != null) {
                        dataHelper.topicCalendarEvent[party.id] = eventId
                    }
                }
            }
        }
    }

    private fun onPostSetup() {
        tracker.pageName = "旁听房间列表"
        // Picks one of three labels: the first when dataHelper has any content, the second when it
        // has none but chatList is non-empty, else the third.
        tracker.pageType = (if (dataHelper.hasAnyContent()) "有可旁听房间" else if (dataHelper.chatList != null && !dataHelper.chatList!!
                .isEmpty()) "可旁听局预告" else "空")
        tracker.track()
    }

    private fun cancelReminder(topicId: String) {
        if (context == null) return
        val eventId = dataHelper.topicCalendarEvent[topicId]
        // A topic with no recorded event id is ignored, with no toast; otherwise the map entry is
        // removed, the calendar event deleted and the list redrawn.
        if (eventId != null) {
            dataHelper.topicCalendarEvent.remove(topicId)
            CalendarEventHelper.deleteEvent(context!!, eventId)
            onLoadingChanged()
            showShortToast("已取消预约提醒")
        }
    }

    private fun addReminder(context: Context, topicId: String) {
        // Returns silently when the topic is not found, has no name, or its start time fails to
        // parse.
        val party = dataHelper.findPublicRoom(topicId) ?: return
        val name = party.name
        val startTime = DateUtils.parseIsoTimeNoMillis(party.dateStarted)
        if (!name.isNullOrEmpty() && startTime != null) {
            val title = String.format(context.getString(R.string.visitor_topic_calendar_event_title), name)
            val eventId = CalendarEventHelper.addEvent(context, title, startTime)
            // A null id from addEvent shows the failure toast and leaves the map unchanged.
            if (eventId != null) {
                dataHelper.topicCalendarEvent[topicId] = eventId
                onLoadingChanged()
                showShortToast("设置预约提醒成功")
            } else {
                showShortToast("设置预约提醒失败")
            }
        }
    }

    private fun requestReminder(topicId: String) {
        // Context is captured once, so the permission callback adds the event with that same
        // context.
        val context = context ?: return
        // With permission already granted the reminder is added at once; otherwise the permission
        // result decides, true adding it and false showing the failure toast.
        if (CalendarEventHelper.hasCalendarPermission(context)) {
            addReminder(context, topicId)
        } else {
            CalendarEventHelper.requestCalendarPermission(context)
                .subscribe({ aBoolean: Boolean ->
                    if (aBoolean) addReminder(context, topicId) else showShortToast(
                        "设置预约提醒失败"
                    )
                }, IgnoreThrowableAction())
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        val recyclerView: RecyclerView? = recyclerView
        if (recyclerView != null) {
            val layoutManager =
                recyclerView.layoutManager as? GridLayoutManager
            if (layoutManager != null) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val homeAdapter: VisitorHomeAdapter? =
                            this@ListenRoomListFragment.recyclerView?.adapter as? VisitorHomeAdapter
                        // Span size comes from the adapter per position, falling back to 2 while
                        // no VisitorHomeAdapter is attached.
                        return homeAdapter?.getSpanSize(position) ?: 2
                    }
                }
            }
            recyclerView.addItemDecoration(ItemSpacingDecoration())
        }
        // hasMore is true here only when a successful load flag was restored with dataHelper, so
        // the pool can be sized before the next refresh.
        if (hasMore == true) {
            prepareRecycledPool()
        }
    }

    override fun createAdapter(): VisitorHomeAdapter? {
        // Needs dataHelper already set by onReadArguments and a non-null recyclerView; otherwise
        // this throws.
        return VisitorHomeAdapter(dataHelper, hashId, recyclerView!!.getRecycledViewPool())
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        if (outState != null) {
            // The flag is written only once a load has finished either way; a missing key reads
            // back as false, which makes onResume reload.
            if (hasMore != null) {
                outState.putBoolean(
                    "refresh-data-successfully-for-last-time",
                    java.lang.Boolean.TRUE == hasMore
                )
            }
            val gson = Gson()
            // The whole dataHelper is serialized and read back under the same key in
            // onReadArguments.
            outState.putString("data-helper", gson.toJson(dataHelper))
        }
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        setRefreshMode("refresh")
        if (arguments != null) {
            sourceTopicId = requireArguments().getString("source_topic_id")
            sourceTopicName = requireArguments().getString("source_topic_name")
            sourceChatId = requireArguments().getString("source_chat_id")
        }
        // Saved state wins over a fresh instance; without saved JSON, dataHelper starts empty
        // below.
        if (savedInstanceState != null) {
            val gson = Gson()
            val dataHelperJson = savedInstanceState.getString("data-helper")
            if (dataHelperJson != null) {
                dataHelper = gson.fromJson(dataHelperJson, VisitorRoomData::class.java)
            }
            setHasMore(savedInstanceState.getBoolean("refresh-data-successfully-for-last-time"))
        }
        if (!::dataHelper.isInitialized) {
            dataHelper = VisitorRoomData()
        }
        compositeDisposable = CompositeDisposable()
        lifecycle.addObserver(ListenRoomHelper("audit_list"))
        lifecycle.addObserver(ListenBlindDateRoomHelper("audit_list"))
    }

    override fun onBackPressed(): Boolean {
        var consumed = false
        // Delegates only when both source topic id and name are non-empty; otherwise returns false
        // so the press is not consumed here.
        if (!sourceTopicId.isNullOrEmpty() && !sourceTopicName.isNullOrEmpty()) {
            consumed = BackStackManager.handleBackPress(
                sourceTopicId,
                sourceTopicName,
                null,
                sourceChatId,
                true
            )
        }
        return consumed
    }

    override fun onReset() {
        super.onReset()
        // The guard avoids disposing twice; the disposable is only recreated when onReadArguments
        // runs again.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads after 300 ms whenever the last load failed or none has finished yet (hasMore
        // false or null); after a success it does nothing.
        if (hasMore != true) {
            addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe(
                    { aLong: Long -> refreshData() },
                    IgnoreThrowableAction()
                )
            )
        }
    }

    override fun onRefresh() {
        // hasMore turns true when data arrives and false on error, so it records whether the last load
        // succeeded; stopLoading runs either way.
        addSubscription(bindToLifecycle(loadVisitorPage())
            .doOnNext { setHasMore(true) }
            .doOnError { throwable: Throwable? -> setHasMore(false) }
            .doOnTerminate { stopLoading() }
            .subscribe({ visitorDetail: VisitorDetail ->
                dataHelper.populate(visitorDetail)
                // Order matters: the map rebuild needs the freshly populated publicRoomList, and
                // prepareRecycledPool ends with the adapter refresh that draws it all.
                setupPlaceholderClicks()
                onPostSetup()
                prepareRecycledPool()
            }, HttpErrorToastHandler(this)))
    }

    companion object {
        fun newInstance(
            sourceTopicId: String? = null,
            sourceTopicName: String? = null,
            sourceChatId: String? = null,
            sensorsPageName: String? = null,
            sensorsPageType: String? = null,
            sensorsEventName: String? = null,
            sensorsExtraParamJsonStr: String? = null
        ): ListenRoomListFragment {
            val fragment = ListenRoomListFragment()
            // The analytics values and the three source ids share one bundle; a null source id
            // stays null and turns off back handling.
            val bundle = buildFrom(
                sensorsPageName,
                sensorsPageType,
                null,
                sensorsExtraParamJsonStr,
                sensorsEventName,
                null
            )
            bundle.putString("source_topic_id", sourceTopicId)
            bundle.putString("source_topic_name", sourceTopicName)
            bundle.putString("source_chat_id", sourceChatId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
