/*
 * Listens to RxBus ItemTitleEvents for the lifecycle of one FDFragment, keeping only events whose
 * pageId matches that fragment's hashId. It maps the album and camera menu titles to the matching
 * image picker. Each picked image path is posted back on RxBus as a SelectionResult keyed by the
 * same hashId, so the owning fragment can pick out its own results. ON_CREATE must come first,
 * since it stores a weak reference to the owner and subscribes. ON_DESTROY clears the reference,
 * after which picker requests return early.
 */
package com.dorveria.handshake.feature.profilecollector.view.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.permission.AlbumImagePicker
import com.dorveria.handshake.common.permission.CameraImagePicker
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.feature.maskedball.model.event.ItemTitleEvent
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference

/**
 * 头像资料收集 Fragment 的辅助类，
 * 负责监听用户的头像操作按钮并进入相应的选择图片流程
 */
class AvatarChooserMenuObserverHelper : LifecycleObserver {

    /**
     * Weak, so the helper does not keep the fragment alive; null before ON_CREATE and after
     * ON_DESTROY.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null

    private fun getFragment(): FDFragment? = fragmentRef?.get()

    private fun subscribeMenuEvents() {
        val fragment = getFragment() ?: return
        // The subscription is added to the fragment and bound to its lifecycle, and errors are
        // passed to IgnoreThrowableAction.
        fragment.addSubscription(
            fragment.bindLifecycle(RxBus.observe(ItemTitleEvent::class.java))
                .filter(FragmentMatchFilter(fragment))
                .subscribe(
                    object : SafeAction<ItemTitleEvent>() {

                        override fun handle(event: ItemTitleEvent) {
                            dispatchMenuEvent(event)
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }

    private fun dispatchMenuEvent(itemEvent: ItemTitleEvent) {
        // Titles other than the two listed are ignored.
        when (itemEvent.itemTitle) {
            "从相册选择" -> pickFromAlbum()
            "拍照" -> takePhoto()
        }
    }

    private fun pickFromAlbum() {
        val fragment = getFragment() ?: return
        val activity = fragment.activity ?: return
        // Both pickers get the same 320 by 320 arguments; picker errors go to an
        // HttpErrorToastHandler built from the activity.
        AlbumImagePicker.ImagePicker
            .pickImage(activity, 320, 320, null)
            .subscribe(
                AlbumPickCallback(fragment),
                HttpErrorToastHandler(activity)
            )
    }

    private fun takePhoto() {
        val fragment = getFragment() ?: return
        val activity = fragment.activity ?: return
        CameraImagePicker.ImagePicker
            .pickImage(activity, 320, 320, null)
            .subscribe(
                CameraPickCallback(fragment),
                HttpErrorToastHandler(activity)
            )
    }

    /**
     * Holds the fragment strongly until the picker delivers, so the result still carries the
     * hashId.
     */
    private class AlbumPickCallback(private val fragment: FDFragment) : Action1<String?> {

        override fun call(t: String?) {
            // A null path becomes a null list rather than an empty one.
            RxBus.post(SelectionResult(fragment.hashId, t?.let { listOf(it) }))
        }
    }

    private class CameraPickCallback(private val fragment: FDFragment) : Action1<String?> {

        override fun call(t: String?) {
            RxBus.post(SelectionResult(fragment.hashId, t?.let { listOf(it) }))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not an FDFragment, the reference holds null, so subscribeMenuEvents
        // returns without subscribing.
        fragmentRef = WeakReference(owner as? FDFragment)
        subscribeMenuEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clearData() {
        fragmentRef?.clear()
        fragmentRef = null
    }

    private class FragmentMatchFilter(private val fragment: FDFragment) : Func1<ItemTitleEvent, Boolean> {

        /**
         * Matching pageId against hashId keeps menu events from other pages out.
         */
        override fun call(t: ItemTitleEvent): Boolean = fragment.hashId == t.pageId
    }
}
