/*
 * Base lifecycle observer that weakly remembers its owning `FDFragment` on create and gives
 * subclasses accessors that tolerate its absence. Subclasses hook in through `onFragmentCreated`,
 * which runs after the reference is set. `onDestroy` clears the reference, after which every
 * accessor yields null or a default.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.tracking.SensorsEventParams
import java.lang.ref.WeakReference

open class FdFragmentObserver : LifecycleObserver {

    private var _fragmentRef = null as? WeakReference<FDFragment>

    protected val fragment: FDFragment? get() = _fragmentRef?.get()

    protected val hostActivity: FragmentActivity? get() = fragment?.activity

    protected val fragmentId: Int? get() = fragment?.hashId

    /**
     * Becomes 0 whenever there is no fragment.
     */
    protected val safeId: Int get() = fragmentId ?: 0

    /**
     * Returns a fresh, unattached `SensorsEventParams` when there is no fragment.
     */
    protected val state: SensorsEventParams get() = fragment?.tracker ?: SensorsEventParams()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate(owner: LifecycleOwner) {
        // the reference is only replaced when the owner is an FDFragment
        (owner as? FDFragment)?.let { _fragmentRef = WeakReference(it) }
        // Called even when the owner is not an `FDFragment`, so a subclass can find `fragment`
        // null here.
        this.onFragmentCreated()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
        _fragmentRef?.clear()
        _fragmentRef = null
    }

    protected fun showToast(text: CharSequence?) {
        fragment?.showToast(text, Toast.LENGTH_SHORT)
    }

    /**
     * Runs the toast on the activity's UI thread; it is dropped if the fragment or its activity is
     * missing, and the fragment is read again when the posted block runs.
     */
    protected fun showToastOnUi(message: CharSequence?) {
        fragment?.let {
            it.activity?.runOnUiThread {
                showToast(message)
            }
        }
    }

    protected open fun onFragmentCreated() {}
}
