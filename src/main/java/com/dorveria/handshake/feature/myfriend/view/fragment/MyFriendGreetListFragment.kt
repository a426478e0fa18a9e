/*
 * Runs recall and greet requests for the "me" greet list, taking them from ActionRequest events on
 * RxBus and sending them to GreetApi. On success, the matching GreetItem in the data helper's list
 * gets a new status, and its visible view holder is redrawn in place. A requesting flag drops new
 * ActionRequest events while a call is running, and doOnTerminate clears it. A separate
 * TabRangeValue subscription sends a page-view analytics event when the event's values match the
 * parent fragment.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorveria.handshake.R
import com.dorveria.handshake.feature.myfriend.view.viewholder.MineOrOthersGreetItemViewHolder
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.friend.model.request.ActionRequest
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.html.ResourceUtils as ResUtil
import com.dorveria.handshake.common.view.fragment.GKFragment as LoggingFragmentBase
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class MyFriendGreetListFragment :
        BaseGreetListFragment() {

    /**
     * Set just before each API call and cleared when it ends; while it is true, incoming
     * ActionRequest events are dropped, not queued, so a double tap sends one call.
     */
    private var requesting = false

    override fun onInitSubscriptions() {
        addSubscription(bindToLifecycle(RxBus.toObservable(ActionRequest::class.java))
                .filter { !requesting }
                .subscribe(
                        Action1 {
                            val actionType = it.actionType
                            // Any action type other than "recall" and "show_hand" is ignored.
                            when (actionType) {
                                "recall" -> {
                                    recallGreet(it.userId)
                                }
                                "show_hand" -> {
                                    // A missing extra is sent as empty content, and a missing flag
                                    // as false.
                                    val content = it.extra ?: ""
                                    sendGreet(content, it.flag ?: false, it.userId)
                                }
                            }
                        },
                        IgnoreThrowableAction()
                ))
        addSubscription(bindToLifecycle(RxBus.toObservable(TabRangeValue::class.java))
                .filter {
                    // Passes only when the parent is a LoggingFragmentBase whose hashId equals
                    // minValue and maxValue is 1; an event with maxValue 0, or with another host's
                    // id, is dropped.
                    val host = parentFragment
                    host is LoggingFragmentBase
                            && host.hashId() == it.minValue
                            && 1 == it.maxValue
                }
                .subscribe(
                        {
                            getGreetTitle()
                        },
                        IgnoreThrowableAction()
                ))
    }

    override fun getEmptyText(): String {
        // context!! throws if the fragment is not attached when the base list asks for this text.
        return ResUtil.getString(context!!, R.string.application_no_data_text)
    }

    override fun getGreetType(): String {
        return "me"
    }

    /**
     * 发送问候
     */
    private fun sendGreet(content: String, flag: Boolean, userId: String) {
        requesting = true
        GreetApi
                .postGreet(content, flag, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    // doOnTerminate runs after both success and error, so the filter reopens
                    // either way.
                    requesting = false
                }
                .subscribe(
                        Action1 {
                            handleGreetItem(it, userId)
                        },
                        HttpErrorToastHandler(this)
                )
    }

    /**
     * 撤回问候
     */
    private fun recallGreet(userId: String) {

        requesting = true
        GreetApi
                .postAction("recall", userId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    requesting = false
                }
                .subscribe(
                        Action1<OkFlag> {
                            // A null ok counts as failure and leads to the retry toast.
                            val ok = it.ok ?: false
                            submitGreetResult(ok, userId)
                        },
                        HttpErrorToastHandler(this)
                )
    }

    /**
     * 处理撤回结果
     */
    private fun submitGreetResult(success: Boolean, userId: String?) {
        if (success) {
            // The row is marked locally without reloading the list.
            findGreetItem(userId)
        } else {
            Toaster.showShort("提交失败，请重试")
        }
    }

    /**
     * 查找问候
     */
    private fun findGreetItem(userId: String?) {
        // Scans linearly for the first GreetItem whose profile userId matches; entries that are
        // not GreetItem still advance index, so index stays equal to the list position. If there
        // is no helper or list, nothing happens.
        val list = getDataHelper()?.dataList ?: return
        var index = 0
        list.forEach {
            if ((it as? GreetItem)?.userProfile?.userId == userId) {
                (it as? GreetItem)?.status = "agree"
                // return leaves findGreetItem itself, because forEach is inline, so only the first
                // match is updated.
                refreshGreetItemAt(it, index)
                return
            }
            index++
        }
    }

    /**
     * 应用问候
     */
    private fun applyGreetItem(greetItem: GreetItem, userId: String) {
        // Same scan as findGreetItem, but it copies the status returned by the server instead of a
        // fixed value.
        val list = getDataHelper()?.dataList ?: return
        var index = 0
        list.forEach {
            if ((it as? GreetItem)?.userProfile?.userId == userId) {
                (it as? GreetItem)?.status = greetItem.status
                refreshGreetItemAt(it, index)
                return
            }
            index++
        }
    }

    /**
     * 处理问候
     */
    private fun handleGreetItem(greetItem: GreetItem, userId: String) {
        applyGreetItem(greetItem, userId)
    }

    /**
     * Redraws only when the row is on screen under a LinearLayoutManager. For example, with rows 3
     * to 7 visible, position 5 updates holder 5, while position 9 changes no view here.
     */
    private fun refreshGreetItemAt(greetItem: GreetItem, position: Int) {
        val rv_list = recyclerView ?: return
        adapter ?: return
        if (rv_list!!.layoutManager is LinearLayoutManager) {
            val llm = rv_list!!.layoutManager as LinearLayoutManager
            val firstPosition = llm.findFirstVisibleItemPosition()
            val lastPosition = llm.findLastVisibleItemPosition()

            if (firstPosition <= lastPosition) {
                for (i in firstPosition..lastPosition) {
                    val holder = rv_list!!.findViewHolderForAdapterPosition(i)
                    if (holder is MineOrOthersGreetItemViewHolder && i == position) {
                        // The last argument is true only when the row is the last visible one.
                        holder?.updateView("me", greetItem, i == lastPosition)
                        return
                    }
                }
            }
        }
    }

    /***
     * 上报爪友列表的埋点事件
     */
    private fun getGreetTitle() {
        // Sends a fixed page name and page type through track().
        val builder = SensorsEventParams()
        builder.pageName = "爪友列表"
        builder.pageType = "我递爪的"
        builder.track()
    }

    companion object {

        fun newInstance(): MyFriendGreetListFragment = MyFriendGreetListFragment()
    }

}
