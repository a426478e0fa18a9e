/*
 * Shows toasts from anywhere through a context stored once by setContext. Every overload ends in
 * showToast, and those without a duration use LENGTH_SHORT. If no context was set, or it has been
 * collected, every call does nothing.
 */
package com.dorveria.handshake.common.text

import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference

object Toaster {

    /**
     * A weak reference, so this singleton does not keep the context alive.
     */
    private var contextRef: WeakReference<Context>? = null

    fun setContext(applicationContext: Context) {
        contextRef = WeakReference(applicationContext)
    }

    @JvmStatic
    fun showShort(text: CharSequence?) {
        showToast(text, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(text: CharSequence?) {
        showToast(text, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun showToast(text: CharSequence?, duration: Int) {
        contextRef?.get()?.let {
            Toast.makeText(it, text, duration).show()
        }
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        showShort(text)
    }

    @JvmStatic
    fun show(text: CharSequence?, duration: Int) {
        showToast(text, duration)
    }

    @JvmStatic
    fun showToast(text: CharSequence?) {
        showShort(text)
    }
}
