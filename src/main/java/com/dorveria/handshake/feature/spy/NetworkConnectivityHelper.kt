/*
 * Ties a connectivity BroadcastReceiver to a Fragment's lifecycle. At ON_CREATE it registers the
 * receiver on the Fragment's Activity, and at ON_DESTROY it unregisters it and drops the
 * reference. Each broadcast posts a FlagHolder of three flags on RxBus: connected, Wi-Fi and
 * mobile. The Fragment is held weakly, so the observer does not keep it reachable.
 */
package com.dorveria.handshake.feature.spy

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FlagHolder
import com.dorveria.handshake.common.util2.NetworkUtils
import java.lang.ref.WeakReference

/**
 * 在所属 Fragment 的生命周期内监听网络连接变化，并通过 RxBus 发送网络状态
 */
class NetworkConnectivityHelper : LifecycleObserver {

    private var fragment: WeakReference<Fragment>? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            RxBus.post(
                    FlagHolder(NetworkUtils.isConnected(context),
                            NetworkUtils.isWifiConnected(context),
                            NetworkUtils.isMobileConnected(context)))
        }
    }

    private fun getActivity(): Activity? {
        return fragment?.get()?.activity
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // An owner that is not a Fragment yields an empty reference, so getActivity returns null
        // and nothing is registered; the Fragment also needs its Activity attached at this point.
        fragment = WeakReference<Fragment>(owner as? Fragment)
        getActivity()?.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Unregisters before the reference is cleared, because the Activity is reached through the
        // Fragment.
        getActivity()?.unregisterReceiver(receiver)
        fragment?.clear()
        fragment = null
    }
}
