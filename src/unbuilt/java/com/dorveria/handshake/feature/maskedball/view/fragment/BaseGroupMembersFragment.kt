/*
 * Abstract base for member-list screens of one application. On resume, it loads the application
 * detail together with the subclass's member list until one load succeeds. The detail and a
 * success flag survive state saving, the detail as JSON. After every load attempt the header is
 * redrawn through the toolbar helper and the optional info helper. The flow is onResume, then
 * refreshData, which waits 300 ms, then loadData, which zips both requests. Each result updates
 * the flag, stores and logs the detail on the main thread, and calls updateHeader. Subclasses
 * provide retrieveMembers and may register an info helper.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.helper.ChatRoomDetailToolbarHelper
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper as ChatRoomInfoHelper
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 群成员列表基类
 */

abstract class BaseGroupMembersFragment<T : RecyclerView.Adapter<BaseViewHolder>> : FDSwipeRefreshListFragment<T>() {

    //region Helper

    private var toolbarHelper: ChatRoomDetailToolbarHelper? = null

    /**
     * Set only through setInfoHelper; while it is null, updateHeader skips the info update and
     * releaseResources has nothing to release.
     */
    private var infoHelper: ChatRoomInfoHelper? = null

    //endregion

    //region 数据

    protected var applicationDetail: ApplicationDetail? = null

    /**
     * Prefers the id of the loaded detail and falls back to the "param_application_id" argument;
     * null when neither exists.
     */
    protected val applicationId: String?
        get() = applicationDetail?.id ?: arguments?.getString("param_application_id")

    //endregion

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // With no saved state the flag starts false, so onResume schedules a load.
        isRefreshDataSuccessfully = bundle?.getBoolean(RETRIEVE_DATA_STATE_KEY) ?: false

        val detailJson = bundle?.getString(APPLICATION_DETAIL_KEY)
        // Restores the detail from the JSON that saveState wrote under the same key.
        applicationDetail = if (detailJson != null) {
            Gson().fromJson(detailJson, ApplicationDetail::class.java)
        } else {
            null
        }

        toolbarHelper = ChatRoomDetailToolbarHelper(this)
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        toolbarHelper?.initView()
        // A restored successful load lets the header be drawn at once from the restored detail,
        // without a new request.
        if (isRefreshDataSuccessfully == true) {
            updateHeader()
        }
    }

    override fun saveState(bundle: Bundle?) {
        super.saveState(bundle)
        if (bundle != null) {
            val isRetrieve = isRefreshDataSuccessfully
            bundle.putBoolean(RETRIEVE_DATA_STATE_KEY, isRetrieve)
        }
        val detail = applicationDetail
        // The detail is saved only when one has been loaded.
        if (detail != null && bundle != null) {
            val json = Gson().toJson(detail)
            bundle.putString(APPLICATION_DETAIL_KEY, json)
        }
    }

    override fun clearReferences() {
        super.clearReferences()
        // Once this has nulled the helper, releaseResources can no longer reach it.
        infoHelper = null
    }

    override fun releaseResources() {
        super.releaseResources()
        infoHelper?.release()
    }

    override fun onResume() {
        super.onResume()
        // Every resume retries until a load succeeds; after that, resumes do not reload.
        if (isRefreshDataSuccessfully != true) {
            refreshData()
        }
    }

    protected open fun updateHeader() {
        // Called after every load attempt, success or failure, so on failure it redraws from
        // whatever detail was already held.
        toolbarHelper?.updateToolbar(
            hasDetail = applicationDetail != null,
            titleVisible = isTitleVisible,
            countVisible = isCountVisible
        )

        val detail = applicationDetail
        val leaderAvatar = detail?.party?.leaderAvatar
        val detailId = detail?.id
        val leaderName = detail?.party?.leaderName
        val pickNum = detail?.party?.pickNumber

        infoHelper?.updateInfo(
            leaderAvatar = leaderAvatar,
            applicationId = detailId,
            leaderName = leaderName,
            pickNumber = pickNum,
            partyStatus = applicationDetail?.status
        )
    }

    //region Private function
    private fun refreshData() {
        // Waits 300 ms and then calls loadData; the timer is bound to the lifecycle, and errors
        // are ignored.
        addSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
            .subscribe(Action1<Long> { loadData() }, ErrorAction()))
    }

    private fun retrieveApplicationDetailObservable(): Observable<ApplicationDetail> {
        // A null or empty id yields an error at once, so no request is made and the load fails.
        return if (applicationId?.isNotEmpty() == true) {
            Mentorflashtalkv2NetManager.getInstance()
                .getApi(MaskedBallApi::class.java)
                .getApplication(null, applicationId)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.error(NullPointerException("applicationId must not null"))
        }
    }

    private fun loadData() {
        // 合并详情与成员两个请求，只向下游传递详情
        val result = Observable.zip(retrieveApplicationDetailObservable(), retrieveMembers()) { detail: ApplicationDetail, _: Unit ->
            detail
        }

        // The flag is set before observeOn, on the thread that terminates the stream.
        // doAfterTerminate runs after observeOn, so updateHeader runs on the main thread after
        // success and after error.
        addSubscription(bindLifecycle(result)
            .doOnError { isRefreshDataSuccessfully = false }
            .doOnCompleted(Action0 { isRefreshDataSuccessfully = true })
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(Action0 { updateHeader() })
            .subscribe(Action1 { detail: ApplicationDetail? ->
                applicationDetail = detail
                // Logged only for a non-null detail; see logDetailInfo.
                logDetailInfo(applicationDetail)
            }, ErrorHandler2(this)))
    }

    private fun logDetailInfo(detail: ApplicationDetail?) {
        if (detail != null) {
            // For example, a detail whose party type is "guide" also gets the enroll type
            // "quick_enroll" before track() is called.
            zhugeLogger.setPageName("局介绍")
            zhugeLogger.setPartyStatus(detail.status)
            if (detail.party?.type == "guide") {
                zhugeLogger.setEnrollType("quick_enroll")
            }
            val party = detail.party
            zhugeLogger.setLeaderAvatar(party?.leaderAvatar)
            zhugeLogger.setLeaderName(party?.leaderName)
            zhugeLogger.setPickNumber(party?.pickNumber)
            zhugeLogger.setLeaderId(party?.leaderId)
            zhugeLogger.setPartyId(party?.id)
            zhugeLogger.track()
        }
    }
    //endregion

    //region Protected function

    open val isTitleVisible: Boolean
        get() = false

    /**
     * Defaults are title hidden and count shown; both are passed to the toolbar helper on each
     * header update.
     */
    open val isCountVisible: Boolean
        get() = true

    /**
     * 获取群成员数据
     */
    abstract fun retrieveMembers(): Observable<Unit>

    protected fun setInfoHelper(helper: ChatRoomInfoHelper?) {
        this.infoHelper = helper
    }

    //endregion

    companion object {

        /**
         * Keys used only within this class's saved-state bundle.
         */
        private const val APPLICATION_DETAIL_KEY = "application_detail_key"

        private const val RETRIEVE_DATA_STATE_KEY = "retrieve_data_state_key"

        fun createArguments(groupType: String?, saFromOrder: String?): Bundle {
            // Only groupType and saFromOrder are passed; the other four positions are null.
            return ArgumentsUtils.newArguments(groupType,
                null, null,
                null,
                saFromOrder,
                null)
        }
    }
}
