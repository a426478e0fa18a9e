/*
 * Drives the start-reminder toggle at the bottom of a topic template detail page. On ON_CREATE it
 * keeps only a weak reference to the owner when that owner is an FDFragment; work that needs the
 * fragment does nothing once the reference is empty. A logged-in click either creates or deletes
 * the notice for the template id, and the isRequesting flag, shared by both requests, lets only
 * one run at a time. On success the template's isReceiveNotice flag is flipped locally and the
 * label is redrawn from it.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.datahelper.TopicTemplateData
import com.dorveria.handshake.feature.notification.view.dialogfragment.TopicNotificationsDisabledDialogFragment
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * 话题底部：开局提醒
 */
class TopicTemplateDetailBottomHelper(private val dataHelper: TopicTemplateData) : LifecycleObserver {
    // fragment依赖，生命周期使用
    private var fragmentRef: WeakReference<FDFragment>? = null
    /**
     * Null before ON_CREATE, after the fragment is collected, or when the owner was not an
     * FDFragment.
     */
    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    private var layout: FrameLayout? = null
    private var textView: TextView? = null
    // 正在请求，防止多次点击
    private var isRequesting: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        val fr = owner as? FDFragment
        fr?.run { fragmentRef = WeakReference(fr) }
    }

    fun bindViews() {
        fragment?.run {
            layout = findViewById(R.id.remind_layout)
            layout?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    // The branch follows the current isReceiveNotice value: true deletes the
                    // notice, and false or no template creates one. The tracking event fires on
                    // the click itself, even when a request in flight blocks the new one.
                    if (UserSession.requireLogin()) {
                        if (dataHelper.topicTemplate?.isReceiveNotice == true) {
                            unsubscribeReminder()
                            trackEvent("取消提醒")
                        } else {
                            subscribeReminder()
                            trackEvent("开局提醒")
                        }
                    }
                }
            })
            textView = findViewById(R.id.remind_text_view)

        }
    }

    fun refreshView() {
        // refreshView hides the layout while no template is loaded, and otherwise shows it with
        // the label matching isReceiveNotice.
        layout?.visibility = if (dataHelper.topicTemplate == null) View.GONE else View.VISIBLE
        updateReminderText()
    }

    /**
     * Only the label is dropped. The layout and its click listener stay, but label updates do
     * nothing until bindViews runs again.
     */
    fun clearView() {
        textView = null
    }

    // 开局提醒
    private fun subscribeReminder() {
        fragment?.run {
            if (isRequesting) return
            isRequesting = true
            // doAfterTerminate clears the flag after success or error, so a failed request does
            // not block later clicks. HttpErrorToastHandler handles failures.
            addSubscription(bindToLifecycle(buildSubscribeRequest())
                .doAfterTerminate { isRequesting = false }
                .subscribe(ReminderEnabledSuccess(this), HttpErrorToastHandler(this)))
        }
    }

    /**
     * Sends the template id, which is null when no template is loaded, with null for the other two
     * arguments, and subscribes on the io scheduler.
     */
    private fun buildSubscribeRequest() =
        RetrofitClient.getInstance().create(TopicApi2::class.java)
            .createNoticeTemplate(null, dataHelper.topicTemplate?.id, null)
            .subscribeOn(Schedulers.io())

    /**
     * An inner class, so it can reach dataHelper and the label. It holds its fragment strongly,
     * only to show the toast.
     */
    private inner class ReminderEnabledSuccess(val fragment: FDFragment) : Action1<OkFlag> {
        override fun call(t: OkFlag?) {
            dataHelper.topicTemplate?.isReceiveNotice = true
            updateReminderText()
            fragment.showShortToast("已设置开局提醒，开局后会给你发通知哦~")
            // The notifications-disabled dialog follows only a successful enable, never a disable.
            showNotificationsDisabledDialog()
        }
    }

    private fun showNotificationsDisabledDialog() {
        fragment?.run {
            // A null result also counts as not enabled, because the check is != true.
            if (AppNotificationHelper.isNotificationEnabled(activity) != true) {
                TopicNotificationsDisabledDialogFragment.newInstance().show()
            }
        }
    }

    // 取消 提醒
    private fun unsubscribeReminder() {
        fragment?.run {
            if (isRequesting) return
            isRequesting = true
            addSubscription(bindToLifecycle(buildUnsubscribeRequest())
                .doAfterTerminate { isRequesting = false }
                .subscribe(ReminderDisabledSuccess(this), HttpErrorToastHandler(this)))
        }
    }

    private fun buildUnsubscribeRequest() =
        RetrofitClient.getInstance().create(TopicApi2::class.java)
            .deleteNoticeTemplate(null, dataHelper.topicTemplate?.id, null)
            .subscribeOn(Schedulers.io())

    private inner class ReminderDisabledSuccess(val fragment: FDFragment) : Action1<OkFlag> {
        override fun call(t: OkFlag?) {
            dataHelper.topicTemplate?.isReceiveNotice = false
            updateReminderText()
            fragment.showShortToast("已取消开局提醒")
        }
    }

    private fun updateReminderText() {
        textView?.run {
            // The label comes only from isReceiveNotice, so with no template it shows the enable
            // text.
            text = if (dataHelper.topicTemplate?.isReceiveNotice == true) "取消开局提醒" else "开局提醒"
        }
    }

    /**
     * Every click is reported as a page click on 局介绍, with page_type scheduling and the action's
     * label as element_content.
     */
    private fun trackEvent(eventName: String) {
        val map = HashMap<String, Any>()
        map["page_type"] = "scheduling"
        map["element_content"] = eventName
        SensorsTracker.trackPageClick("局介绍", map)
    }
}
