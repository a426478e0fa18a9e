/*
 * Shares content to Weibo through a single process-wide object that also listens to an activity's
 * lifecycle. On ON_CREATE it keeps a weak reference to the activity, initializes the SDK and
 * builds the client. Until then, share and result calls only log or return. A share request stores
 * its type and dispatches on the params subtype, and URL images are downloaded and decoded before
 * sharing. handleIntent routes the returned result to the WbShareCallback methods, which show a
 * toast, post a ShareRecord tagged with the stored type on RxBus, and reset the type to 0.
 */
package com.dorveria.handshake.feature.weibo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.sina.weibo.sdk.share.WbShareCallback
import com.dorveria.handshake.common.Logger as AppLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.weibo.WeiboClient
import com.dorveria.weibo.WeiboSdkUtil
import java.lang.ref.WeakReference
import okhttp3.ResponseBody
import rx.functions.Action1
import rx.functions.Func1

object WeiboHelper : LifecycleObserver, WbShareCallback {

    // 弱引用持有 activity
    private var activityRef: WeakReference<GKActivity>? = null
    /**
     * Holds the type of the latest request until its result arrives, so overlapping shares
     * overwrite each other's type.
     */
    private var shareType: Int = 0
    private lateinit var weiboClient: WeiboClient

    /**
     * If the owner is not a GKActivity, activityRef keeps its previous value, and initialization
     * then runs against that older activity if it is still alive.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? GKActivity)?.let {
            activityRef = WeakReference(it)
        }

        // 微博 sdk 需要 activity 初始化
        getActivity()?.let {
            WeiboSdkUtil.initialize(it)
            weiboClient = WeiboClient(it)
        }
    }

    fun shareText(text: String, type: Int) {
        shareWithParams(text, null, type)
    }

    private fun shareWithParams(content: String?, params: ShareParams?, type: Int) {
        // Empty or null text with no params is ignored before shareType changes, e.g.
        // shareText("", 3) does nothing.
        if ((content == null || content.isEmpty()) && params == null) return

        if (!this::weiboClient.isInitialized) {
            AppLog.log("WeiboHelper","WeiboHelper has not inited")
            return
        }

        shareType = type

        dispatchShare(content, params)
    }

    private fun dispatchShare(content: String?, params: ShareParams?) {
        // With null params this falls through to shareImage with a null bitmap.
        when (params) {
            is ImageResourceParams -> weiboClient.shareImageRes(content, params.resId)
            is ImageDataParams -> weiboClient.shareImage(content, params.bitmap)
            is ImageUrlParams -> shareImageFromUrl(content, params.url)
            is MediaParams -> weiboClient.shareMedia(params.media)
            else -> weiboClient.shareImage(content, null)
        }
    }

    /**
     * Download and decoding run on the IO scheduler, and only the client call or toast runs on the
     * main thread.
     */
    private fun shareImageFromUrl(content: String?, url : String) {
        ApiServiceFactory.getInstance()
            .create(ImageDownloadService::class.java)
            .downloadImage(url)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .map(ImageDecoder)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(ImageShareCallback(content), ImageLoadErrorHandler)
    }

    private object ImageDecoder : Func1<ResponseBody, Bitmap> {
        override fun call(body: ResponseBody): Bitmap? {
            // decodeStream returns null for bytes that are not a decodable image, which
            // ImageShareCallback reports as a failure.
            return BitmapFactory.decodeStream(body.byteStream())
        }
    }

    private class ImageShareCallback(val text: String?) : Action1<Bitmap?> {
        override fun call(bitmap: Bitmap?) {
            if (bitmap != null) {
                weiboClient.shareImage(text, bitmap)
            } else {
                showToast("获取图片失败!")
            }
        }
    }

    private object ImageLoadErrorHandler : Action1<Throwable?> {
        override fun call(error: Throwable?) {
            // Toasts appear only while the weakly held activity is still alive.
            showToast("获取图片失败!")
            AppLog.log("WeiboHelper", error?.message ?: "")
        }
    }

    private fun getActivity(): GKActivity? = activityRef?.get()

    private fun showToast(msg : String) {
        getActivity()?.let {
            Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun handleIntent(intent: Intent) {
        // Results arriving before onCreate built the client are dropped.
        if (!this::weiboClient.isInitialized) return
        weiboClient.handleShareResult(intent, this)
    }


    /***** 微博分享结果回调  */
    override fun onWbShareSuccess() {
        notifyShareResult(0)
    }

    override fun onWbShareFail() {
        notifyShareResult(2)
    }

    override fun onWbShareCancel() {
        notifyShareResult(1)
    }

    /**
     * Codes 0, 1 and 2 mean success, cancel and failure, and are copied unchanged into
     * ShareRecord.result.
     */
    private fun notifyShareResult(resultCode: Int) {
        var ssoResult = ShareRecord(shareType, "sina_weibo")
        when (resultCode) {
            0 -> {
                showToast("微博分享成功!")
                ssoResult.result = 0
            }

            1 -> {
                showToast("微博分享取消!")
                ssoResult.result = 1
            }

            2 -> {
                showToast("微博分享失败!")
                ssoResult.result = 2
            }
        }
        RxBus.post(ssoResult)

        // 恢复 shareType
        shareType = 0
    }
}
