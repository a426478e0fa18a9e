/*
 * Binds the chat client to an FDFragment owner held through a WeakReference, using its hashId as
 * the retry filter and its toasts for errors. If the owner is not an FDFragment, targetId stays
 * null and messages have nowhere to show.
 */
package com.dorveria.handshake.common.chat

import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.ref.WeakReference

abstract class FragmentChatClient(listener: ChatClient.ChatStateListener? = null) : ChatClient(listener) {

    private var fragmentRef: WeakReference<FDFragment>? = null

    protected fun showMessage(message: CharSequence?) {
        getFragment()?.showToast(message, Toast.LENGTH_SHORT)
    }

    override val targetId: Int?
        get() = getFragment()?.hashId

    protected fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    override fun onCreate(owner: LifecycleOwner?) {
        super.onCreate(owner)
        val fragment = owner as? FDFragment
        if (fragment != null) {
            fragmentRef = WeakReference(fragment)
        }
    }

    override fun handleError(throwable: Throwable) {
        super.handleError(throwable)
        // ZhSendMessageException text is shown as is; other errors go to HttpErrorToastHandler.
        if (throwable is ZhSendMessageException) {
            showMessage(throwable.message)
        } else {
            HttpErrorToastHandler(getFragment(), true).call(throwable)
        }
    }

}
