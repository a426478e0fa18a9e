/*
 * Toggles whether the current topic is in the user's collection. On ON_CREATE it weakly keeps an
 * FDFragment owner and listens on RxBus for CollectTopicEvent posted for that fragment's pageId.
 * Each event checks login, asks the fragment through CollectTopicCallback whether the topic is
 * collected, and then sends a delete or a create request. Replies update the callback and post a
 * bus event when ok, and errors go to HttpErrorToastHandler. The companion's fetchCollectState is
 * a separate query that needs no instance.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.notification.helper.NotificationSettingsPrompter
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.CollectTopicEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicCollectedEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicUncollectedEvent
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.TemplateTopicRequest
import java.lang.ref.WeakReference
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class CollectTopicHelper : LifecycleObserver {

    private var fragmentRef: WeakReference<FDFragment>? = null
    /**
     * Set at the start of collect or cancel and reset by doAfterTerminate after success or error,
     * so only one request runs at a time.
     */
    private var isRequesting: Boolean = false

    private fun createCollectRequest(): Observable<OkFlag> {
        val restApi = RetrofitClient.getInstance().create(TopicApi2::class.java)
        val restRequest = TemplateTopicRequest()
        val callback = getCallback()
        // The topic id wins; when it is null or empty the template id is sent instead. For
        // example, a topicId of "" sends the template id, and a missing callback sends a null
        // template id.
        val topicId = callback?.getTopicId()
        if (!topicId.isNullOrEmpty()) {
            restRequest.setTopicId(topicId)
        } else {
            restRequest.setTemplateId(callback?.getTemplateId())
        }
        // subscribeOn puts the HTTP call on the IO scheduler; no observeOn is set here.
        return restApi.createUserCollection(null, restRequest).subscribeOn(Schedulers.io())
    }

    private fun deleteCollect(): Observable<OkFlag> {
        val restApi = RetrofitClient.getInstance().create(TopicApi2::class.java)
        // The same id the collect request sends: the topic id, or the template id without one.
        val topicId = getCallback()?.getTopicId()
        val id = if (!topicId.isNullOrEmpty()) topicId else getCallback()?.getTemplateId()
        return restApi.deleteUserCollection(null, id).subscribeOn(Schedulers.io())
    }

    private fun toggleCollect() {
        // Without a login the event is ignored and no request is sent.
        if (!UserSession.requireLogin()) return
        // A null collected state counts as not collected, so the topic gets collected.
        if (getCallback()?.getIsCollected() == true) {
            cancel()
        } else {
            collect()
        }
    }

    private fun getCallback(): CollectTopicCallback? {
        // The fragment itself must implement the callback; otherwise this is null and requests
        // carry null ids.
        return getFragment() as? CollectTopicCallback
    }

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    private fun subscribeCollectEvent() {
        val fragment = getFragment() ?: return
        // bindToLifecycle ties the stream to the fragment, and the pageId filter ignores events
        // meant for other pages.
        val subscription = fragment.bindToLifecycle(RxBus.observe(CollectTopicEvent::class.java).filter { collectTopicEvent ->
            fragment.pageId == collectTopicEvent.pageId
        }).subscribe(Action1<CollectTopicEvent> {
            toggleCollect()
        }, HttpErrorToastHandler(fragment))
        fragment.addSubscription(subscription)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? FDFragment)?.run { fragmentRef = WeakReference(this) }
        // Must follow the reference assignment, or getFragment returns null and nothing is
        // subscribed.
        subscribeCollectEvent()
    }

    private fun collect() {
        val fragment = getFragment() ?: return
        // A second toggle while a request is in flight is dropped rather than queued.
        if (isRequesting) return
        isRequesting = true
        val subscription = fragment.bindToLifecycle(createCollectRequest()).doAfterTerminate(Action0 { isRequesting = false }).subscribe(Action1<OkFlag> { okFlag ->
            if (okFlag?.ok == true) {
                RxBus.post(TopicCollectedEvent())
            }
            // The collected state, toast and notification prompt follow any emitted reply; only
            // the bus event checks ok.
            getCallback()?.setCollected(true)
            fragment.showShortToast("已收藏，可在“我的聚会-我的收藏”查看")
            NotificationSettingsPrompter.showNotificationSettingsPrompt(
                fragmentRef?.get()?.activity, "user_collection", "为即时通知你开局的信息，请授权我们发推送给你")
        }, HttpErrorToastHandler(fragment))
        fragment.addSubscription(subscription)
    }

    private fun cancel() {
        val fragment = getFragment() ?: return
        if (isRequesting) return
        isRequesting = true
        val subscription = fragment.bindToLifecycle(deleteCollect()).doAfterTerminate(Action0 { isRequesting = false }).subscribe(Action1<OkFlag> { okFlag ->
            if (okFlag?.ok == true) {
                RxBus.post(TopicUncollectedEvent())
            }
            // As in collect, the state is set to false for any reply, and only the uncollected
            // event requires ok.
            getCallback()?.setCollected(false)
        }, HttpErrorToastHandler(fragment))
        fragment.addSubscription(subscription)
    }

    interface CollectTopicCallback {
        fun setCollected(isCollected: Boolean)
        fun getIsCollected(): Boolean?
        fun getTemplateId(): String?
        fun getTopicId(): String? = null
        fun getApplicationId(): String? = null
    }

    companion object {
        /**
         * Emits the reply's ok flag as a Boolean, with the request run on the IO scheduler.
         */
        fun fetchCollectState(topicId: String?): Observable<Boolean> {
            return RetrofitClient.getInstance().create(TopicApi2::class.java)
                .getUserCollection(null, topicId)
                .map(Func1<OkFlag, Boolean> { it.ok })
                .subscribeOn(Schedulers.io())
        }
    }
}
