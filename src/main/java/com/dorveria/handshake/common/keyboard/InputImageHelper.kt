/*
 * Handles image picking for the input. A click on the image button clears input focus and requests
 * permissions. If they are granted it opens SelectImageFragment with maxLength and 9; if denied it
 * shows a message. Picked images come back on RxBus as SelectionResult events, and start
 * subscribes to them so that matching paths reach onImagesSelected. bindViews wires the button,
 * start subscribes, and release unsubscribes and drops the composite.
 */
package com.dorveria.handshake.common.keyboard

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as IgnoreThrowableAction1
import com.dorveria.handshake.common.model.bus.RxBus as GKEventBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class InputImageHelper(private val callback: ImageHost) {
    private var subscription: CompositeSubscription? = null

    private var inputEditText: EditText? = null
    private var imageButton: ImageView? = null

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            if (viewId == R.id.ivImage) {
                inputEditText?.clearFocus()
                requestImagePermission()
            }
        }
    }

    fun bindViews() {
        inputEditText = callback.findView<EditText>(R.id.inputEditText)
        imageButton = callback.findView<ImageView>(R.id.ivImage)
        imageButton?.setOnClickListener(clickListener)
    }

    fun start() {
        subscribeImageEvents()
    }

    fun release() {
        unsubscribe()
    }

    private fun subscribeImageEvents() {
        val imageSubscription = GKEventBus.toObservable(SelectionResult::class.java)
            .filter { selectionResult: SelectionResult ->
                callback.maxLength == selectionResult.index
            }
            .subscribe({ selectionResult: SelectionResult ->
                selectionResult.paths?.let { paths ->
                    callback.onImagesSelected(paths)
                }
            }, IgnoreThrowableAction1())
        addSubscription(imageSubscription)
    }

    private fun requestImagePermission() {
        PermissionRequester.requestPermissions(callback.fragmentManager)
            .subscribe({ granted ->
                if (granted) {
                    SelectImageFragment.newInstance(callback.maxLength, 9).start()
                } else {
                    callback.showMessage("授权失败，请到设置页面打开存储权限")
                }
            }, IgnoreThrowableAction1())
    }

    private fun addSubscription(subscription: Subscription) {
        // Creates the composite lazily, so a start after release builds a fresh one rather than
        // adding to one already unsubscribed.
        val composite = this.subscription ?: CompositeSubscription().also { this.subscription = it }
        composite.add(subscription)
    }

    fun setImageVisible(visible: Boolean) {
        imageButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setImageEnabled(enabled: Boolean) {
        imageButton?.isEnabled = enabled
    }

    private fun unsubscribe() {
        subscription?.let { manager ->
            if (!manager.isUnsubscribed) {
                manager.unsubscribe()
            }
        }
        subscription = null
    }

    interface ImageHost : KeyboardCallback {
        fun showMessage(message: String)
        fun onImagesSelected(images: List<String>)
    }
}
