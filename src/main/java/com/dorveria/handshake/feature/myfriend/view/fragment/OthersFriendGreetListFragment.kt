/*
 * Shows the greetings other users sent and lets the user accept one. A GreetAgreeEvent on the bus
 * calls requestAgree, which posts "accept" for that user id. On the main thread, handleAgreeResult
 * then either posts GreetListRefreshEvent and rebinds the matching item with status "agree", or
 * shows a toast. A ModuleSwitchEvent for the parent fragment fetches the greet status and updates
 * screen tracking. Both bus subscriptions are bound to the fragment's destroy.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.text.Toaster as ToastUtils
import com.dorveria.handshake.common.html.ResourceUtils as ResUtil
import com.dorveria.handshake.common.view.fragment.GKFragment
import com.dorveria.handshake.feature.maskedball.model.event.ReportSuccessEvent
import com.dorveria.handshake.feature.myfriend.view.viewholder.MineOrOthersGreetItemViewHolder
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgsHelper
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.friend.model.request.StatusRequest as GreetAgreeEvent
import com.dorveria.handshake.friend.model.request.EmptyRequest as GreetListRefreshEvent
import com.dorveria.handshake.module.switcher.model.event.ModuleSwitchEvent
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class OthersFriendGreetListFragment : BaseGreetListFragment() {

    /**
     * Handles the fetchGreetStatus result. It posts ReportSuccessEvent only when ok is exactly
     * true, so a null result or a null or false ok posts nothing. It keeps no state, so one shared
     * object serves every fragment.
     */
    private object AgreeResultAction : Action1<OkFlag> {
        override fun call(reportResult: OkFlag?) {
            if (reportResult?.ok == true) {
                EventBus.post(ReportSuccessEvent())
            }
        }
    }

    private fun subscribeAgreeEvent() {
        // There is no observeOn here, so AgreeResultAction runs on whatever thread the request
        // emits on; errors go to ErrorAction.
        GreetApi.fetchGreetStatus().subscribe(AgreeResultAction, ErrorAction())
    }

    /**
     * update() runs after both setters on the shared SA_APP_VIEW_SCREEN_HELPER, so it sees the new
     * screen name and title.
     */
    private fun initShareInfo() {
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("爪友列表")
        SA_APP_VIEW_SCREEN_HELPER.setScreenTitle("向我递爪的")
        SA_APP_VIEW_SCREEN_HELPER.update()
    }

    /**
     * 请求同意
     */
    private fun requestAgree(id: String) {
        // Results are observed on the main thread because handleAgreeResult shows a toast and
        // rebinds views; errors go to ErrorHandler2 with this fragment.
        GreetApi.postAction("accept", id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null ok counts as a failure.
                handleAgreeResult(it.ok == true, id)
            }, ErrorHandler2(this))
    }

    private fun handleAgreeResult(isSuccess: Boolean, id: String) {
        if (isSuccess) {
            // The refresh event is posted first, then the local item is marked right away without
            // waiting for any reload.
            EventBus.post(GreetListRefreshEvent())
            updateAgreedItem(id)
        } else {
            ToastUtils.showToast("提交失败，请重试")
        }
    }

    private fun updateAgreedItem(id: String) {
        //将该用户对应的条目标记为已同意并刷新
        val dataHelper = getDataHelper() ?: return
        // Returns quietly if there is no data helper or no data. Only the first item whose profile
        // userId equals id is changed; null items or profiles never match the non-null id. With
        // items A(u1) and B(u2) and id "u2", index 1 becomes "agree" and is rebound.
        val dataList = dataHelper.data ?: return
        for ((index, greetItem)  in dataList.withIndex()) {
            val userId = greetItem?.userProfile?.userId
            if (userId == id) {
                greetItem?.setStatus("agree")
                refreshItemView(greetItem, index)
                break
            }
        }
    }

    /**
     * Rebinds the holder only when the item is on screen; off-screen positions are left untouched
     * here. Does nothing unless the layout manager is a LinearLayoutManager.
     */
    private fun refreshItemView(data: GreetItem?, position: Int) {
        val recyclerView = recyclerView ?: return
        adapter ?: return
        val currentLayoutManager = recyclerView.layoutManager
        if (currentLayoutManager !is LinearLayoutManager) return

        val firstVisiblePosition = currentLayoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = currentLayoutManager.findLastVisibleItemPosition()
        // With rows 3 to 7 visible and position 5, the holder at 5 is updated with the last-row
        // flag false; with position 7 the flag is true.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder is MineOrOthersGreetItemViewHolder && i == position) {
                viewHolder.updateView(getGreetType(), data, i == lastVisiblePosition)
                break
            }
            if (i == lastVisiblePosition) break
        }
    }

    /**
     * This value is passed to the view holder's updateView when an agreed item is rebound.
     */
    override fun getGreetType(): String {
        return "others"
    }

    override fun subscribeEvents() {
        //收到同意事件时提交同意请求
        addSubscription(bindToDestroy(EventBus.observe(GreetAgreeEvent::class.java))
            .subscribe({ event ->
                requestAgree(event.userId)
            }, ErrorAction()))
        //只处理发给当前父页面且类型为 2 的切换事件
        addSubscription(bindToDestroy(EventBus.observe(ModuleSwitchEvent::class.java))
            .filter { event ->
            val parentFragment = parentFragment
            (parentFragment is GKFragment && parentFragment.objectId == event.id) &&
                    2 == event.type
        }.subscribe({
            // Each matching switch event fetches the status again before updating screen tracking.
            subscribeAgreeEvent()
            initShareInfo()
        }, ErrorAction()))
    }

    override fun getEmptyText(): String {
        // context!! throws if the fragment is not attached.
        return ResUtil.getString(context!!, R.string.application_no_data_text)
    }

    companion object {

        /**
         * The filter goes into the first argument of buildFrom and the other five are null; the
         * result becomes the fragment's arguments.
         */
        fun newInstance(filter: String?): OthersFriendGreetListFragment {
            val fragment = OthersFriendGreetListFragment()
            fragment.arguments = ArgsHelper.buildFrom(filter, null, null, null, null, null)
            return fragment
        }
    }
}
