package com.dorveria.handshake.feature.shanyan.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.login.view.fragment.WeixinLoginFragment

/**
 * Continues a login started on the one-key login page with Weixin: each OneKeyLoginEvent opens the
 * Weixin login page with the same login source and extra data.
 */
class WxLoginForShanYanHelper : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        val activity = owner as? GKActivity ?: return
        activity.addSubscription(activity.bindLifecycle(RxBus.observe(OneKeyLoginEvent::class.java))
            .subscribe({ WeixinLoginFragment.newInstance(it.title, it.bundle).show() }, IgnoreThrowableAction()))
    }
}
