/*
 * Handles share requests for a moment from the fragment that owns this observer. On ON_CREATE it
 * keeps a weak reference to that fragment and subscribes to ShareRequest events on RxBus, keeping
 * only those whose pageId matches the fragment's hashId. Each accepted request stores its moment
 * and routes by channel. "square" and "msg_friend" open the publish and friend-list screens.
 * "wechat" and "moment" fetch moment names, then ask NewsApi for a news post. From that post,
 * ShareResultAction builds a WeixinHelper webpage share while a progress dialog is shown.
 */
package com.dorveria.handshake.feature.moment.controller

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.SelectFriendListFragment
import com.dorveria.handshake.feature.square.view.fragment.PublishFragment
import com.dorveria.handshake.moment.model.MomentNames
import com.dorveria.handshake.moment.model.PublishSquareMomentLite
import com.dorveria.handshake.moment.publish.share.ShareRequest
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.NewsApi
import com.dorveria.handshake.model4.MessageRequest2
import com.dorveria.handshake.model4.NewsPost
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * 负责分享频道相关逻辑
 */
class MomentShareChannelHelper : LifecycleObserver {

    /**
     * Set at the start of shareMomentLink and cleared in doOnTerminate, so a second tap during a
     * running share is ignored.
     */
    private var sharing = false
    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var moment: PublishSquareMomentLite? = null
    private var progressDialog: MessageDialogFragment? = null

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    /**
     * The subscription is bound to the fragment's lifecycle and added to its subscriptions. Each
     * event overwrites moment before dispatching, so later steps read the most recent request.
     */
    private fun subscribeShareResult() {
        getFragment()?.also {
            it.addSubscription(
                    it.bindToLifecycle(RxBus.observe(ShareRequest::class.java))
                            .filter(ChannelFragmentFilter(it))
                            .subscribe(Action1 { t ->
                        moment = t.moment
                        dispatchShare(t.channel)
                    }, IgnoreThrowableAction()))
        }
    }

    private fun dismissProgress() {
        progressDialog?.dismissAllowingStateLoss()
    }

    /**
     * The dialog is created once and reused by later shares; each call posts an event keyed by the
     * dialog's class name with true.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            MessageDialogFragment.newInstance().also {
                it.showMessage("正在分享...")
                progressDialog = it
            }
        }
        progressDialog?.postEvent(MessageDialogFragment::class.java.name, true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // fragmentRef must be set before subscribeShareResult runs. If the owner is not an
        // FDFragment, getFragment returns null and no share requests are received.
        if (owner is FDFragment) {
            fragmentRef = WeakReference(owner)
        }
        subscribeShareResult()
    }

    private fun dispatchShare(channel: String) {
        // Any channel string other than these four is ignored.
        when (channel) {
            "wechat" -> shareMomentLink("wechat")
            "moment" -> shareMomentLink("moment")
            "square" -> openSquarePublish()
            "msg_friend" -> shareToFriend()
        }
    }

    /**
     * The fifth argument is true only for the "moment" channel. The link is built from the
     * returned news id and the current user's uid.
     */
    private fun shareCard(channel: String, chatId: String?, newsId: Int, uid: String?, hashId: Int, bitmap: Bitmap) {
        WeixinHelper.getInstance().shareWebpage(
            ActivityUrls.newsShareUrl(newsId, uid),
            "$chatId-星鹿APP精彩瞬间",
            "连麦中的精彩瞬间，来看看~",
            bitmap,
            "moment" == channel,
            hashId
        )
    }

    private fun shareToFriend() {
        SelectFriendListFragment.create(momentRecordId = moment?.momentId).postShowEvent()
    }

    private fun openSquarePublish() {
        PublishFragment.build(source = "moment_detail_to_square", moment = moment).postShowEvent()
    }

    private fun shareMomentLink(channel: String) {
        if (sharing) {
            return
        }
        sharing = true
        showProgressDialog()
        getFragment()?.also {
            // The names request is bound to the fragment lifecycle and then feeds fetchRecentNews.
            // On error the progress dialog is dismissed and HttpErrorToastHandler reports the
            // failure. On success ShareResultAction receives the post.
            MomentNameRepository.fetchNames(moment?.momentId).let(it::bindToLifecycle)
                    .flatMap { fetchRecentNews(it) }
                    .doOnError { dismissProgress() }
                    .doOnTerminate { sharing = false }
                    .subscribe(ShareResultAction(it, this, channel), HttpErrorToastHandler(it))
                    .let(it::addSubscription)
        }
    }

    /**
     * Results are observed on the main thread because ShareResultAction shows toasts and dismisses
     * the dialog.
     */
    private fun fetchRecentNews(names: MomentNames?): Observable<NewsPost?> {
        return RetrofitClient.getInstance()
                .create(NewsApi::class.java)
                .fetchRecentNews(null, buildShareRequest(names))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun buildShareRequest(names: MomentNames?): MessageRequest2 {
        // Nulls in names or moment are passed through as null fields, and the type is always
        // "share".
        return MessageRequest2().apply {
            setAudioKey(names?.id)
            setAudioActionKey(names?.name)
            setRoomId(moment?.topic)
            setTopicId(getShareSource())
            setAudioName(moment?.chatId)
            setAudioMomentId(moment?.momentId)
            setRoomTopicId(moment?.content)
            setType("share")
        }
    }

    private fun getShareSource() : Int {
        // The value sent as topic id is 246 when the auth value equals "apis-fd", and 39 for any
        // other value.
        return when (AuthConfig.getAuthValue()) {
            "apis-fd" -> 246
            else -> 39
        }
    }

    private class ChannelFragmentFilter(val fragment: FDFragment) : Func1<ShareRequest, Boolean> {
        override fun call(t: ShareRequest): Boolean {
            // Only requests whose pageId equals this fragment's hashId pass, so several fragments
            // on the bus each handle their own.
            return t.pageId == fragment.hashId
        }
    }

    private class ShareResultAction(val fragment: FDFragment,
                                    val helper: MomentShareChannelHelper, val channel: String) : Action1<NewsPost?> {
        override fun call(t: NewsPost?) {
            // A missing post or post id stops the share: a failure toast is shown and the dialog
            // is dismissed.
            if (t == null || t.id == null) {
                fragment.showShortToast("分享失败")
                helper.dismissProgress()
                return
            }
            helper.dismissProgress()
            // The bundled drawable is decoded as the card's thumbnail bitmap.
            helper.shareCard(channel, helper.moment?.chatId, t.id!!, UserSession.getInstance().account?.uid, fragment.hashId, BitmapFactory.decodeResource(
                fragment.context?.resources, R.drawable.ic_moment_blue_online))
        }
    }
}
