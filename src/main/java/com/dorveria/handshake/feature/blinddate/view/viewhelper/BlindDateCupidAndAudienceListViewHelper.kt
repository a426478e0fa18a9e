/*
 * Renders the cupid video area, audience and guest lists, end-of-room countdown, follow button and
 * invite panel of a blind-date room, using the roomInfo of the BlindDateFragment2 it observes.
 * onCreate (ON_CREATE) stores a weak reference to the fragment and subscribes to Sequence bus
 * events. bindViews must come after it, because getHost is null until then; bindViews looks up the
 * views and calls refresh, which branches on room status and runs the smaller updaters. User
 * actions either post RxBus events (Position, GiftRequest, SeatPosition) or send GreetApi and
 * RoomApi requests whose subscriptions are registered on the host. clearViews drops the view
 * references.
 */
package com.dorveria.handshake.feature.blinddate.view.viewhelper

import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.model3.CountdownRoom
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model3.OperationRequest
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.blinddate.model.helper.SeatPosition
import com.dorveria.handshake.feature.blinddate.view.adapter.AudienceAdapter
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.CandidateListDialog
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.board.model.Position
import com.dorveria.handshake.board.model.Sequence
import com.dorveria.handshake.board.data.BlindDateRoomInfo
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.feature.moment.view.popupwindow.MomentMenuPopupWindow as BlindDateMenuPopupWindow
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.moment.action.ActionItem
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class BlindDateCupidAndAudienceListViewHelper: LifecycleObserver {

    /**
     * Held weakly so the helper does not keep the fragment alive. Every method reads the fragment
     * through getHost, so once it is collected most calls return early or skip their work.
     */
    private var mContainerRef: WeakReference<BlindDateFragment2?>? = null
    private fun getHost(): BlindDateFragment2? {
        return mContainerRef?.get()
    }

    /**
     * Re-reads roomInfo from the host on each call, so each check in one method sees the host's
     * current object and not a copy cached here.
     */
    private fun getRoomData(): BlindDateRoomInfo? {
        return getHost()?.roomInfo
    }

    private var mRoot: ConstraintLayout? = null
    private var mVeilLayout: FrameLayout? = null
    private var mSurfaceCoverUpload: ImageView? = null
    private var mHeadTitle: TextView? = null
    private var mImageVeilView: ImageView? = null
    private var mFollowBtn: TextView? = null
    private var mVideoMuteState: ImageView? = null
    private var mAudienceList: RecyclerView? = null
    private var mCountdownRemaining: TextView? = null
    private var mOperation:View? = null
    private var mClockIn:CountDownTimer?=null
    private var mGuestList: RecyclerView? = null
    private var mAudienceCount : TextView? = null
    private var mInviteDialog : ConstraintLayout?=null
    private var mTip : ConstraintLayout?=null
    private var mRuleText : TextView ?=null
    private var mSeatText : TextView ?=null

    /**
     * duration is in milliseconds. The previous timer is cancelled first so that only one
     * countdown drives mCountdownRemaining. Example: 90_500 ms shows 90500/1000 = 90 s, and the
     * first paint is "1" (minutes). A duration of zero or less starts no timer, and
     * showRemainingTime returns early, so the earlier text stays on screen.
     */
    private fun startClockOutTime(duration: Long) {
        mClockIn?.cancel()
        showRemainingTime(duration / 1000)
        if (duration > 0) {
            // Ticks once a second, so the label moves from seconds to whole minutes as the time
            // crosses 60 s.
            mClockIn = object : CountDownTimer(duration, 1 * 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    showRemainingTime(millisUntilFinished / 1000)
                }

                override fun onFinish() {

                }
            }
            mClockIn?.start()
        }
    }
    /**
     * Under a minute the seconds are shown; otherwise the minutes, rounded down by integer
     * division. Example: 59 gives "59", 125 gives 125/60 = "2".
     */
    private fun showRemainingTime(timeInSecond: Long) {
        if (timeInSecond <= 0) {
            return
        }
        val minute = 60
        var text = ""
        if (timeInSecond < minute) {
            text += "$timeInSecond"
        } else {
            text += "${timeInSecond / minute}"
        }
        mCountdownRemaining?.text = text
    }
    /**
     * Sends a greet of kind "date_room" for the given id. On success, Position with the host's
     * hashId is posted on RxBus; failures go to HttpErrorToastHandler. bindToLifecycle ties the
     * request to the host's lifecycle, and addSubscription registers it with the host.
     */
    private fun requestDateRoom(greetableId: String?) {
        val host = getHost() ?: return
        host.addSubscription(
            host.bindToLifecycle(GreetApi.postGreet("date_room",false, greetableId)).subscribe(
                Action1<GreetItem> { f ->
                    getHost()?.hashId?.let {
                        RxBus.post(
                            Position(
                                it
                            )
                        )
                    }
                },
                HttpErrorToastHandler(host)
            )
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // If the owner is not a BlindDateFragment2, the reference holds null and the helper stays
        // inert.
        mContainerRef = WeakReference(owner as? BlindDateFragment2)
        getHost()?.let {
            subscribeToEvents(it)
        }
    }

    /**
     * Needs the host's view hierarchy to exist, since findView results are stored as-is. It ends
     * with refresh so the freshly bound views show the current room state at once.
     */
    fun bindViews() {

        getHost()?.let {
            mOperation =  it.findView(com.dorveria.handshake.R.id.ivBot_closeOperation)
            mRoot = it.findView(com.dorveria.handshake.R.id.cl_cupidRoot) as ConstraintLayout?
            mVeilLayout = it.findView(com.dorveria.handshake.R.id.fl_surface_view) as FrameLayout?
            mSurfaceCoverUpload = it.findView(com.dorveria.handshake.R.id.iv_upload_cover) as ImageView?
            mHeadTitle = it.findView(com.dorveria.handshake.R.id.tv_title) as TextView?
            mImageVeilView = it.findView(com.dorveria.handshake.R.id.iv_close_veil) as ImageView?
            mFollowBtn = it.findView(com.dorveria.handshake.R.id.tv_followBtn) as TextView?
            mVideoMuteState = it.findView(com.dorveria.handshake.R.id.iv_videoMute) as ImageView?
            mAudienceList = it.findView(com.dorveria.handshake.R.id.rv_audienceList) as RecyclerView?
            mCountdownRemaining = it.findView(com.dorveria.handshake.R.id.tv_countdownRemaining) as TextView?
            mGuestList = it.findView(com.dorveria.handshake.R.id.rv_guestList) as RecyclerView?
            mAudienceCount = it.findView(com.dorveria.handshake.R.id.tv_audienceCount) as TextView?
            mInviteDialog = it.findView(com.dorveria.handshake.R.id.cl_inviteDialog) as ConstraintLayout?
            mTip = it.findView(com.dorveria.handshake.R.id.cl_tip) as ConstraintLayout?
            mRuleText = it.findView(com.dorveria.handshake.R.id.tv_ruleText) as TextView?
            mSeatText = it.findView(com.dorveria.handshake.R.id.tv_seatText) as TextView?
        }
        refresh()
    }
    companion object {
    }
    /**
     * Visibility changes only while the room is "started": audience members get the icon hidden,
     * and guests, special guests and the cupid get it shown. In any other role the visibility is
     * left as it was. The click listener is replaced on every call.
     */
    private fun updateFlashIcon(){
        if(getRoomData()?.room?.status == "started"){
            if(getRoomData()?.isAudience==true){
                mImageVeilView?.visibility = View.GONE
            }else if(getRoomData()?.isSpecialGuest==true ||
                getRoomData()?.isGuest==true||
                getRoomData()?.isCupid==true){
                mImageVeilView?.visibility = View.VISIBLE
            }
        }
        mImageVeilView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {
                v?.let { view ->
                    showMenuPopup(view,getRoomData()?.isCupid?:return)
                }
            }
        })
    }

    /**
     * Looks up the cupid's render view by accountId in BlindDateConferenceHelper.renderViews and
     * attaches it into mVeilLayout, even when it is null. The upload cover and the operation click
     * (which posts a GiftRequest with hashId, or 0 without a host, and the cupid's userId) are
     * enabled only when a render view was found.
     */
    fun updateBlurView(){
        val accountId = getRoomData()?.cupid?.accountId
        val  blurSurFaceView =  if (accountId != null) BlindDateConferenceHelper.renderViews[accountId] else null
        BlindDateConferenceHelper.attachView(mVeilLayout, blurSurFaceView)
        if(blurSurFaceView==null) {
            mSurfaceCoverUpload?.visibility = View.GONE
            mOperation?.setOnClickListener(null)
        }else {
            mSurfaceCoverUpload?.visibility = View.VISIBLE
            mOperation?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(position: Int, v: View?) {
                    getRoomData()?.cupid?.userId?.let {
                 RxBus.post(
                     GiftRequest(getHost()?.hashId ?: 0, it)
                 )
                }}})
        }
    }
    /**
     * guestCount counts only the members who applied with payment. Example: for the cupid with
     * audienceCount 5 and guestCount 2, the list and count are shown and the string resource
     * receives "5" and "2". For any non-cupid viewer both views are hidden.
     */
    private fun updateAudienceCount(
        audienceCount: Int?,
        guestCount: Int
    ) {
        // Elvis binds tighter than <=, so a null audienceCount is treated as 0 and hides the
        // views.
        if(audienceCount?:0<=0||getRoomData()?.isCupid!=true){
            // 观众数量不大于0或当前用户不是 cupid 时不显示
            mAudienceList?.visibility = View.GONE
            mAudienceCount?.visibility = View.GONE
        }else {
            mAudienceList?.visibility = View.VISIBLE
            mAudienceCount?.visibility = View.VISIBLE
            mAudienceCount?.let {
                HtmlFormat.setStringRes(
                    it,
                    R.string.blind_date_audience_count, audienceCount.toString(), guestCount.toString()
                )
            }
        }
    }
    /**
     * The AudienceAdapter is created once, on the first call that has a hashId, and receives the
     * roomInfo object current at that moment. Later calls only refresh it.
     */
    private fun refreshAudienceList(){
        var adapter = mAudienceList?.adapter
        if(adapter==null){
            mAudienceList?.adapter = getHost()?.hashId?.let { AudienceAdapter(getRoomData(), it) }
            adapter = mAudienceList?.adapter
        }
        (adapter as? AudienceAdapter)?.refresh()
    }
    private fun updateInviteViews(){
        mSeatText?.text = if(getRoomData()?.guestList?.size?:0 <4) "" else ""
        // Shows the configured apply gift count from the online feature config.
        mRuleText?.text = "${AppOnlineConfigHelper.featureConfig?.dateRoomApplyGiftCount}"
        mInviteDialog?.setOnClickListener(object :GKOnClickListener(){
            override fun onViewClicked(position: Int, v: View?) {
                // Only audience members can request a seat: the click posts SeatPosition with the
                // host's hashId and logs the current seat text.
                if(getRoomData()?.isAudience == true){
                    getHost()?.let {
                        RxBus.post(
                            SeatPosition(
                                it.hashId
                            )
                        )
                        trackEvent(getRoomData()?.room, mSeatText?.text.toString())
                    }
                }
            }

        })
    }
    /**
     * Static nested class, so it holds no reference to the helper. Its ticks do nothing, and when
     * it finishes it clears localVideoMuted, which lifts the veil when the time runs out.
     */
    private class FlashTimer(millisInFuture: Long,
                             countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(p0: Long) {
        }
        override fun onFinish() {
            BlindDateConferenceHelper.localVideoMuted = false
        }
    }
    private var mTimerFlash: CountDownTimer? = null

    /**
     * Cancelling the pending timer first means a second "show_veil" restarts the full minute and
     * does not stack two unmute callbacks.
     */
    private fun startTimerFlash() {
        if (mTimerFlash != null) {
            mTimerFlash?.cancel()
        }
        // 60 s in total, one-second ticks.
        mTimerFlash = FlashTimer(60 * 1000, 1 * 1000)
        mTimerFlash?.start()
    }

    /**
     * Chooses one of three follow-button styles from the cupid's relation flags: friend first,
     * then already greeted, then neither. isFriend, isGreet and userId are captured here, so the
     * click listener acts on the values from the last update, not on values read at click time.
     */
    private fun updateActionButton() {
        val isGreet = getRoomData()?.cupid?.userInfo?.isGreet
        val isFriend = getRoomData()?.cupid?.userInfo?.isRelation
        val userId = getRoomData()?.cupid?.userId
        if(isFriend==true){
            mVideoMuteState?.visibility = View.GONE
            with(mFollowBtn){
                this?.text = ""
                this?.let { TextViewUtils.setTextColorResource(it, R.color.pink) }
                this?.background = ContextCompat.getDrawable(getHost()?.context!!,R.drawable.shape_follow_bg)
            }
        }else if(isGreet == true){
            mVideoMuteState?.visibility = View.VISIBLE
            mFollowBtn?.text = ""
            mVideoMuteState?.visibility = View.GONE
            with(mFollowBtn){
                this?.let { TextViewUtils.setTextColorResource(it, R.color.c66) }
                this?.background = ContextCompat.getDrawable(getHost()?.context!!,R.drawable.shape_follow_gray)
            }
        }else{
            mVideoMuteState?.visibility = View.VISIBLE
            mFollowBtn?.text = ""
            with(mFollowBtn){
                this?.let { TextViewUtils.setTextColorResource(it, R.color.white) }
                this?.background = ContextCompat.getDrawable(getHost()?.context!!,R.drawable.shape_follow_gray)
            }
        }
        // A click does nothing for friends or for the cupid themself. Otherwise it recalls an
        // existing greet or sends a new date_room greet, and logs the click either way.
        mFollowBtn?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {
                if(isFriend != true) {
                    if (getRoomData()?.isCupid != true) {
                        if(isGreet == true) {
                            userId?.let { requestRecall(it) }
                            trackClick("")
                        }else {
                            userId?.let { requestDateRoom(it) }
                            trackClick("")
                        }
                    }
                }
            }
        })
    }
    /**
     * Posts a "recall" action for the greet. Success posts Position for the host's hashId; errors
     * go to GreetRecallCallback, built with both of its flags true.
     */
    private fun requestRecall(greetId: String) {
        val host = getHost() ?: return
        val requestObservable = host.bindToLifecycle(GreetApi.postAction("recall", greetId))
            .doAfterTerminate(Action0 { })
        host.addSubscription(
            requestObservable
                .subscribe(
                    Action1<OkFlag> { i -> getHost()?.hashId?.let { RxBus.post(Position(it)) } },
                    GreetRecallCallback(getHost(), true, true, this, greetId)
                )
        )
    }
    /**
     * Special-cases one error code and passes every other error to the standard toast handling.
     */
    private class GreetRecallCallback(
        fragment:BaseFragment?,
        isSiliently:Boolean,
        isBlockUI: Boolean,
        private val tracer: BlindDateCupidAndAudienceListViewHelper, greetId: String) : HttpErrorToastHandler(fragment,isSiliently,isBlockUI){
        override fun onHttpError(code: Int, error: ApiError?) {
            // A "not_found_this_greet" response shows its message and then posts Position just as
            // a success would.
            if (error != null && "not_found_this_greet" == error.errorCode) {
                showError(error.message)
                tracer.getHost()?.hashId?.let { RxBus.post(Position(it)) }
            } else {
                super.onHttpError(code, error)
            }
        }

    }

    /**
     * Receives the menu selection. "show_veil" mutes local video and arms the 60 s auto-unmute;
     * "close_veil" unmutes at once and disarms it; "close_room" asks for confirmation. Any other
     * value is ignored.
     */
    private fun handleVeilEvent(payload: String) {
        when (payload) {
            "show_veil" -> {
                BlindDateConferenceHelper.localVideoMuted = true
                startTimerFlash()
            }
            "close_veil" -> {
                BlindDateConferenceHelper.localVideoMuted = false
                mTimerFlash?.cancel()
            }
            "close_room" -> {
                showCloseRoomDialog()
            }
        }
    }


    /**
     * bindCancelButton emits a Boolean. Only true sends the close request and logs the analytics
     * event. Errors from the dialog stream are dropped by IgnoreThrowableAction.
     */
    private fun showCloseRoomDialog() {
        val host = getHost() ?: return
        val builder = BuilderDialogFragment.Builder()
        builder.title = "你确定要关闭房间吗？"
        builder.confirmText = ""
        builder.subtitle = ""
        val dialogFragment = builder.build()
        host.addSubscription(
            host.bindToLifecycle(dialogFragment.bindCancelButton())
                .subscribe(
                    Action1<Boolean> { run ->
                        if (run == true) {
                            sendCloseRoomRequest()
                            trackFlashCloseRoom()
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }
    /**
     * Records flashCloseRoom with the room id and topic name, or returns without a host.
     */
    private fun trackFlashCloseRoom() {
        val host = getHost() ?: return
        SensorsAnalytics.getInstance().track2("flashCloseRoom", HashMap<String, Any?>().apply {
            put("room_id", host.roomId)
            put("topic_name", host.roomInfo?.room?.name)
        })
    }
    /**
     * page_type is set by role, checked in the order audience, cupid, special guest, guest; the
     * first match wins. When no role matches, the key is left out. owner_id here is the cupid's
     * userId.
     */
    private fun trackClick(payload: String) {
        val host = getHost() ?: return
        val pageName = host.tracker.pageName

        val trackerExtra: MutableMap<String, Any?> = HashMap()
        val roomInfoData = host.roomInfo

        if (roomInfoData?.isAudience == true) {
            trackerExtra["page_type"] = ""
        } else if (roomInfoData?.isCupid  == true) {
            trackerExtra["page_type"] = ""

        }
        else if (roomInfoData?.isSpecialGuest == true) {
            trackerExtra["page_type"] = ""
        } else if (roomInfoData?.isGuest == true) {
            trackerExtra["page_type"] = ""
        }
        trackerExtra["element_content"] = payload
        trackerExtra["topic_name"] = roomInfoData?.room?.name
        trackerExtra["room_id"] = host.roomId
        trackerExtra["owner_id"] = roomInfoData?.cupid?.userId
        trackerExtra["start_time"] = roomInfoData?.room?.dateStarted
        trackerExtra["content_type"] = roomInfoData?.room?.status

        SensorsTracker.trackPageClick(pageName, trackerExtra)
    }
    /**
     * Unlike trackClick, this takes the room from the caller, always sets page_type, and sends the
     * room's adminId as owner_id.
     */
    private fun trackEvent(roomInfo: CountdownRoom?, payload:String) {
        val host = getHost()
        val pageName = host?.tracker?.pageName

        val trackerExtra: MutableMap<String, Any?> = HashMap()

        trackerExtra["element_content"] = payload
        trackerExtra["page_type"] = ""
        trackerExtra["topic_name"] = roomInfo?.name
        trackerExtra["room_id"] = getHost()?.roomId
        trackerExtra["owner_id"] = roomInfo?.adminId
        trackerExtra["start_time"] = roomInfo?.dateStarted
        trackerExtra["content_type"] = roomInfo?.status

        SensorsTracker.trackPageClick(pageName, trackerExtra)
    }
    /**
     * localVideoMuted is read once, when the menu opens, to choose the items. The popup emits the
     * chosen string, which goes to handleVeilEvent; errors and completion are ignored.
     */
    private fun showMenuPopup(view: View, isCupid:Boolean) {
        val videoMute = BlindDateConferenceHelper.localVideoMuted
        val context = getHost()?.requireContext()!!
        BlindDateMenuPopupWindow(context,
            buildMenuItems(isCupid,videoMute)
        )
            .showAboveAnchor(view)
            .subscribe({ t: String? ->
                handleVeilEvent(t!!)
            }, NoOpErrorHandler(), NoOpCompletion())
    }
    /**
     * The popup stream is RxJava 2 (io.reactivex), so these no-op handlers use its Consumer and
     * Action types, not the RxJava 1 types used for the network calls.
     */
    private class NoOpErrorHandler : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            // Do nothing!
        }
    }
    private class NoOpCompletion : Action {
        override fun run() {
            // Do nothing!
        }
    }

    /**
     * Exactly one item is returned: the cupid's variant, else the muted-video variant, else the
     * default.
     */
    private fun buildMenuItems(isCupid: Boolean,videoMute:Boolean): List<ActionItem> {
        val result: MutableList<ActionItem> = java.util.ArrayList()
        if(isCupid){
            result.add(ActionItem("",""))
        }else if(videoMute){
            result.add(ActionItem("",""))
        }else{
            result.add(ActionItem("",""))
        }
        return result
    }

    /**
     * Drops view references so this helper does not hold a destroyed view hierarchy. Calls made
     * afterwards reach nulls through safe calls and change nothing on screen.
     */
    fun clearViews() {
        mRoot = null
        mVeilLayout = null
        mHeadTitle = null
        mImageVeilView = null
        mFollowBtn = null
        mSurfaceCoverUpload = null
        mVideoMuteState = null
        mAudienceList = null
        mCountdownRemaining = null

        mAudienceCount = null
        mGuestList = null
    }
    /**
     * canSpeak on the bottom bar runs on every refresh, before the status check. updateBlurView
     * runs in both branches, so the cupid's video attachment is re-evaluated even when the room
     * has not started.
     */
    fun refresh() {
        getHost()?.bottomBarViewHelper?.canSpeak();
        if (getRoomData()?.room?.status == "started") {
            mRoot?.visibility = View.VISIBLE
            mGuestList?.visibility = View.VISIBLE
            mHeadTitle?.let {
                it.text = getRoomData()?.cupid?.userInfo?.nickname
            }
            updateFlashIcon()
            // Example: 6 members with 2 paid applicants gives audienceCount 6 and guestCount 2.
            var audienceCount = getRoomData()?.audienceMemberList?.size
            var guestCount = getRoomData()?.audienceMemberList
                ?.filter { x-> x?.isPaidApply == true }
                ?.size
            updateAudienceCount(audienceCount, guestCount?:0)

            // 倒计时
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
            // dateEnd must match the pattern, including a numeric zone offset such as +0800 for Z.
            // The parsed epoch millis minus now gives the countdown length passed to
            // startClockOutTime.
            val time = sdf.parse(getRoomData()?.room?.dateEnd).time
            refreshAudienceList()
            val now = System.currentTimeMillis()
             // The tip is hidden only for the cupid, and stays visible when roomInfo is null.
             with(getRoomData()){
                 if (this?.isCupid == true){
                     mTip?.visibility = View.GONE
                 }else{
                     mTip?.visibility = View.VISIBLE
                 }
            }
            updateActionButton()
            updateInviteViews()
            startClockOutTime(time - now)
        }else {
            mRoot?.visibility = View.GONE
            mGuestList?.visibility = View.GONE
        }
        updateBlurView()
    }
    /**
     * Each Sequence event opens a CandidateListDialog for the host's hashId and roomId. The
     * subscription is bound to the fragment's lifecycle, and errors are ignored.
     */
    private fun subscribeToEvents(fragment: BlindDateFragment2) {
        fragment.addSubscription(
            fragment.bindToLifecycle(
                RxBus.observe(
                    Sequence::class.java
                )
            ).subscribe(
                Action1<Sequence> {
                    getHost()?.let {
                        CandidateListDialog.newInstance(it.hashId, fragment.roomId).show()
                    }
                },
                IgnoreThrowableAction()))

    }
    /**
     * The close request's result is discarded; failures are shown through HttpErrorToastHandler.
     */
    private fun sendCloseRoomRequest() {
        val host = getHost() ?: return
        host.addSubscription(
            host.bindToLifecycle(requestCloseRoomNet(host.roomId))
                .subscribe(NoOpCallback(), HttpErrorToastHandler(host))
        )
    }
    /**
     * Builds the RoomApi service on each call and sends an OperationRequest with op "close_room".
     * subscribeOn(io) runs the request off the main thread.
     */
    private fun requestCloseRoomNet(roomId: String?): Observable<OkResponse> {
        val service = ApiClient.getInstance().createService(
            RoomApi::class.java)
        return service.operateCupid(null, roomId, OperationRequest().also { it.setOp("close_room") }).subscribeOn(
            Schedulers.io())
    }
    /**
     * Success callback for the close-room request; the OkResponse is not inspected.
     */
    private class NoOpCallback : Action1<OkResponse?> {
        override fun call(empty: OkResponse?) {
            // Do nothing!
        }
    }

}
