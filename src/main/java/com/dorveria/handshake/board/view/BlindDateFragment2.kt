/*
 * Hosts the blind-date room. The part helpers are added as lifecycle observers when the arguments
 * are read, are bound to their views in onInitViews, and are refreshed together whenever the room
 * info reloads. The room info is built from five requests zipped into one BlindDateRoomInfo; it is
 * fetched on every resume and whenever a RoomEntry is posted on the bus, and calls are dropped
 * while a fetch is running. The first successful load joins the video channel, and onDestroy
 * leaves it.
 */
package com.dorveria.handshake.board.view

import android.os.Bundle
import android.os.Handler
import com.dorveria.handshake.R
import com.dorveria.handshake.board.data.BlindDateRoomInfo
import com.dorveria.handshake.board.model.Sequence
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.model.helper.AddTimeHelper
import com.dorveria.handshake.feature.blinddate.model.helper.ApplySeatHelper
import com.dorveria.handshake.feature.blinddate.model.helper.BlindDateChatHelper
import com.dorveria.handshake.feature.blinddate.model.helper.BlindDateCupidLongClickMenuHelper
import com.dorveria.handshake.feature.blinddate.model.helper.GiveGiftGuideHelper
import com.dorveria.handshake.feature.blinddate.model.helper.GiveGiftHelper
import com.dorveria.handshake.feature.blinddate.view.viewhelper.BlindDateBottomBarViewHelper
import com.dorveria.handshake.feature.blinddate.view.viewhelper.BlindDateCupidAndAudienceListViewHelper
import com.dorveria.handshake.feature.blinddate.view.viewhelper.BlindDateGuestListViewHelper
import com.dorveria.handshake.feature.popup.view.fragment.BoardListMapper
import com.dorveria.handshake.groupchat.model.RoomEntry
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.network2.ApiClient
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The blind-date video room (相亲): the cupid, the guests on their seats, the audience, the chat and
 * the bottom bar. Each part is a lifecycle observer of this fragment; this screen loads the room
 * info they read, joins the video channel and refreshes them.
 */
class BlindDateFragment2 : FDFragment() {

    companion object {
        private const val KEY_ROOM_ID = "room_id"

        /** An audience member may raise a hand only after this long in the room. */
        private const val AUDIENCE_WAIT_MILLIS = 60 * 1000L

        /**
         * The room id travels in the arguments, so a recreated fragment reads it again in
         * onReadArguments.
         */
        @JvmStatic
        fun newInstance(roomId: String): BlindDateFragment2 {
            val fragment = BlindDateFragment2()
            val args = Bundle()
            args.putString(KEY_ROOM_ID, roomId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * loadRoom does nothing while this is null or empty.
     */
    var roomId: String? = null
        private set

    /** Null until the first load succeeds. */
    var roomInfo: BlindDateRoomInfo? = null
        private set

    /**
     * room, roomDetail and viewModel all return the same roomInfo.
     */
    val room: BlindDateRoomInfo?
        get() = roomInfo

    val roomDetail: BlindDateRoomInfo?
        get() = roomInfo

    val viewModel: BlindDateRoomInfo?
        get() = roomInfo

    val bottomBarViewHelper = BlindDateBottomBarViewHelper()

    val guestListHelper = BlindDateGuestListViewHelper()

    private val cupidAndAudienceHelper = BlindDateCupidAndAudienceListViewHelper()

    private val chatHelper = BlindDateChatHelper()

    private val addTimeHelper = AddTimeHelper()

    private val giveGiftGuideHelper = GiveGiftGuideHelper()

    /**
     * True while a fetch is in flight; a resume or bus event during that time is dropped, not
     * queued.
     */
    private var loading = false

    /**
     * Kept apart from roomInfo because each load builds a new info object; fetchRoomInfo copies
     * this flag in, so it survives reloads.
     */
    private var audienceTimePassed = false

    /**
     * Built with the creating thread's looper, so the runnable runs on that thread.
     */
    private val handler = Handler()

    /**
     * Sets both the field and the current info's copy, so the bottom bar sees the change before
     * the next reload.
     */
    private val audienceWaitRunnable = Runnable {
        audienceTimePassed = true
        roomInfo?.isTimePassedForAudience = true
        bottomBarViewHelper.updateState()
    }

    override fun getLayoutId(): Int = R.layout.fragment_blind_date_room

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        roomId = arguments?.getString(KEY_ROOM_ID)
        // BlindDateConferenceHelper is a single object shared across instances; the other helpers
        // are per fragment.
        lifecycle.addObserver(BlindDateConferenceHelper)
        lifecycle.addObserver(bottomBarViewHelper)
        lifecycle.addObserver(guestListHelper)
        lifecycle.addObserver(cupidAndAudienceHelper)
        lifecycle.addObserver(chatHelper)
        // Helpers created inline here are referenced only through the lifecycle.
        lifecycle.addObserver(BlindDateCupidLongClickMenuHelper())
        lifecycle.addObserver(GiveGiftHelper())
        lifecycle.addObserver(addTimeHelper)
        lifecycle.addObserver(ApplySeatHelper())
        lifecycle.addObserver(giveGiftGuideHelper)
        tracker.pageName = "视频相亲"
        tracker.roomId = roomId
        tracker.track()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Adding time or buying a card changes the room; reload it.
        addSubscription(bindToLifecycle(RxBus.observe(RoomEntry::class.java))
            .subscribe({ loadRoom() }, IgnoreThrowableAction()))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        bottomBarViewHelper.bindViews()
        guestListHelper.initViews()
        cupidAndAudienceHelper.bindViews()
        chatHelper.initView()
        addTimeHelper.bindAnchorView()
        // The 60-second wait is counted from view creation, not from the first successful load.
        handler.postDelayed(audienceWaitRunnable, AUDIENCE_WAIT_MILLIS)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the room is current after returning from another screen.
        loadRoom()
    }

    override fun clearViews() {
        super.clearViews()
        // Removes the pending wait so it cannot update a bottom bar whose views were cleared.
        handler.removeCallbacks(audienceWaitRunnable)
        bottomBarViewHelper.clearViews()
        cupidAndAudienceHelper.clearViews()
    }

    override fun onDestroy() {
        // Leaves the channel joined after the first load.
        BlindDateConferenceHelper.leaveChannel()
        super.onDestroy()
    }

    /** Re-attaches the video views of the cupid and the guests after the channel changed them. */
    fun refreshVideoViews() {
        guestListHelper.refreshGuests()
        cupidAndAudienceHelper.updateBlurView()
    }

    /** Opens the list of seat candidates. */
    fun showSpeakPanel() {
        // Tagged with this fragment's hashId.
        RxBus.post(Sequence(hashId))
    }

    private fun loadRoom() {
        // The local copy lets the null check smart-cast to a String for fetchRoomInfo.
        val roomId = roomId
        if (loading || roomId.isNullOrEmpty()) return
        loading = true
        // doAfterTerminate clears the flag after both success and error, so a failed load never
        // blocks later ones.
        addSubscription(bindToLifecycle(fetchRoomInfo(roomId))
            .doAfterTerminate { loading = false }
            .subscribe({ info ->
                // The channel is joined once, after the first load tells the user's role.
                val firstLoad = roomInfo == null
                roomInfo = info
                refreshRoom()
                // The join comes after refreshRoom, so the helpers already hold the info when the
                // channel starts.
                if (firstLoad) BlindDateConferenceHelper.joinChannel(roomId)
            }, HttpErrorToastHandler(this)))
    }

    private fun refreshRoom() {
        bottomBarViewHelper.updateState()
        guestListHelper.refreshGuests()
        cupidAndAudienceHelper.refresh()
        // The chat helper is handed the info directly; the others read it back from this fragment.
        chatHelper.updateChatInfo(roomInfo)
        giveGiftGuideHelper.checkGuideCondition()
    }

    private fun fetchRoomInfo(roomId: String): Observable<BlindDateRoomInfo> {
        val roomApi = ApiClient.getInstance().createService(RoomApi::class.java)
        // A failing captain board becomes null, so that request alone cannot fail the zip.
        val captains = Mentorboardv1NetManager.getInstance().create(OPENBOARDApi::class.java)
            .getCaptainBoard().map(BoardListMapper).onErrorReturn { null }
        // The audience permission only exists for audience members; others get none.
        val permission = roomApi.getCrowdPermission(null, roomId).onErrorReturn { null }
        // Emits only when all five sources have emitted. An error from the room, members or
        // audience request fails the whole load, goes to HttpErrorToastHandler and leaves the
        // previous roomInfo in place.
        return Observable.zip(
            roomApi.getRoom(null, roomId),
            roomApi.getRoomMembers(null, roomId),
            roomApi.listAudienceMembers(null, roomId),
            permission,
            captains
        ) { room, members, audience, mute, captainList ->
            BlindDateRoomInfo().apply {
                this.room = room
                this.roomMembers = members
                this.audienceMemberList = audience
                this.permission = mute
                this.chatCaptainList = captainList
                this.isTimePassedForAudience = audienceTimePassed
                // userCard is not fetched here; it is carried over from the previous info and is
                // null on the first load.
                this.userCard = roomInfo?.userCard
            }
        }.subscribeOn(Schedulers.io())
    }
}
