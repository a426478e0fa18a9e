/*
 * Shares a web page through WeixinHelper on behalf of the fragment it observes. On ON_CREATE it
 * keeps a weak reference to the owner, if it is a BaseFragment, and subscribes to two RxBus
 * streams bound to that fragment. ChannelInfo events whose position matches the fragment's hashId
 * start a share, and IntEvent events whose code matches show their message as a toast. A share
 * loads the thumbnail through ImageLoader as a single-value Observable, then hands page data and
 * bitmap to WeixinHelper on the main thread. ON_DESTROY drops the reference, and each later step
 * checks it, so the flow stops once the fragment is gone.
 */
package com.dorveria.handshake.feature.browser.presenter

import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction as SafeAction1
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.mentor.model.ChannelInfo
import com.dorveria.handshake.navigation.args.IntEvent
import com.dorveria.handshake.network.model.ShareWebpageData
import com.dorveria.handshake.wechat.WeixinHelper
import java.lang.ref.WeakReference
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

class ShareWXWebpageFragmentPresenter : LifecycleObserver {

    /**
     * Weak, so the presenter does not hold the fragment in memory; it is null before ON_CREATE and
     * after ON_DESTROY.
     */
    private var fragment: WeakReference<BaseFragment?>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // An owner that is not a BaseFragment yields a reference to null, so no events are
        // subscribed.
        fragment = WeakReference(owner as? BaseFragment)

        // 获取Fragment，注册事件订阅
        currentFragment()?.let {
            subscribeEvents(it)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fragment?.clear()
        fragment = null
    }

    /**
     * Returns null before create, after destroy, or once the fragment has been collected.
     */
    private fun currentFragment(): BaseFragment? = fragment?.get()

    private fun subscribeEvents(fragment: BaseFragment) {
        subscribeChannelInfoEvent(fragment)
        subscribeIntEvent(fragment)
    }

    private fun subscribeChannelInfoEvent(fragment: BaseFragment) {
        // 根据场景，调用分享
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(ChannelInfo::class.java))
                .filter(object : Func1<ChannelInfo, Boolean> {
                    override fun call(event: ChannelInfo): Boolean {
                        // The position is compared with the hashId of the fragment as it is now,
                        // so once it is gone the comparison is with null and every event is
                        // dropped.
                        return event.position == currentFragment()?.hashId
                    }
                })
                .subscribe(object : SafeAction1<ChannelInfo>(){
                    override fun handle(eventObject: ChannelInfo) {
                        shareWebpage(eventObject.source, eventObject.channel, eventObject.position)
                    }

                }, IgnoreThrowableAction())
        )
    }

    private fun subscribeIntEvent(fragment: BaseFragment) {
        // 显示分享结果
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe<IntEvent>(IntEvent::class.java))
                .filter(object : Func1<IntEvent, Boolean> {
                    override fun call(event: IntEvent): Boolean {
                        return event.code == currentFragment()?.hashId
                    }
                })
                .subscribe(object : SafeAction1<IntEvent>() {
                    override fun handle(eventObject: IntEvent) {
                        currentFragment()?.showShortToast(eventObject.message)
                    }

                }, IgnoreThrowableAction())
        )
    }

    /**
     * Returns without sharing when there is no data or no thumbnail URL. Only the scene "moment"
     * turns the last flag on; any other scene string turns it off.
     */
    private fun shareWebpage(data: ShareWebpageData?, scene: String, position: Int) {
        val thumbDataUrl = data?.getThumbDataUrl()
        if (data == null || thumbDataUrl.isNullOrEmpty()) {
            return
        }
        loadThumbnail(thumbDataUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Bitmap> {
                    override fun call(thumbBitmap: Bitmap?) {
                        // The fragment may have been destroyed while the image was loading.
                        if (currentFragment() == null) {
                            return
                        }
                        WeixinHelper.getInstance().shareWebpage(
                                data.getWebpageUrl(),
                                data.getTitle(),
                                data.getDescription(),
                                thumbBitmap,
                                scene == "moment",
                                position
                        )
                    }

                }, IgnoreThrowableAction())
    }

    /**
     * The thumbnail is cached in memory and on disk and requested at 135 by 135 pixels; nothing
     * loads until the returned Observable is subscribed.
     */
    private fun loadThumbnail(url: String): Observable<Bitmap> {
        val displayOptionsBuilder = DisplayImageOptions.Builder()
        displayOptionsBuilder.cacheInMemory(true)
        displayOptionsBuilder.cacheOnDisk(true)

        val displayOptions = displayOptionsBuilder.build()

        val imageSize = ImageSize(135, 135)
        return Observable.unsafeCreate(BitmapOnSubscribe(url,
                imageSize,
                displayOptions))
    }

    /**
     * Each subscription starts its own loadImage call and passes the subscriber to the listener.
     */
    private class BitmapOnSubscribe(private val url: String,
                                    private val imageSize: ImageSize,
                                    private val options: DisplayImageOptions) : Observable.OnSubscribe<Bitmap> {

        override fun call(subscriber: Subscriber<in Bitmap>) {
            ImageLoader.getInstance().loadImage(url,
                    imageSize,
                    options,
                    BitmapLoadListener(subscriber))
        }

        /**
         * Every outcome except start emits exactly one value and then completes. Failure and
         * cancellation emit null instead of an error, so the share still runs without a thumbnail.
         * The isUnsubscribed check skips a subscriber that has already gone away.
         */
        private class BitmapLoadListener(private val subscriber: Subscriber<in Bitmap>) : ImageLoadingListener {

            override fun onLoadingStarted(imageUri: String?, view: View?) {
                // Do nothing
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                }
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(loadedImage)
                    subscriber.onCompleted()
                }
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                }
            }
        }
    }
}
