/*
 * Activity extensions that detect, hide or leave the popup chat fragment, acting only when the
 * activity is a GKActivity whose current fragment is PopupChatFragment2; PopupFragmentHelper wraps
 * the leave and hide calls for nullable activities.
 */
package com.dorveria.handshake.popup.util

import android.app.Activity
import com.dorveria.handshake.api3.ApiClient
import com.dorveria.handshake.api.service.StationApi
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.popup.view.fragment.PopupChatFragment2

/**
 * PopupChatFragment 的 Activity 的工具方法
 */

fun Activity.hasPopupFragment(): Boolean {
    // Any activity that is not a GKActivity counts as having no popup.
    val currentFragment = (this as? GKActivity)?.currentFragment
    return (currentFragment as? PopupChatFragment2) != null
}

fun Activity.closePopupFragment() {
    if (this.hasPopupFragment()) {
        (this as GKActivity).switchToCurrentFragment()
    }
}

fun Activity.quitPopupStation(allowNetworkOperation: Boolean = true, sessionId: String? = null) {
    val currentFragment = (this as? GKActivity)?.currentFragment
    (currentFragment as? PopupChatFragment2)?.run {
        val stationId = this.stationId
        // A null or empty station id, or disallowed network use, skips the request, but the
        // fragment switch below still runs.
        if (!stationId.isNullOrEmpty() && allowNetworkOperation) {
            val headers: MutableMap<String, String> = HashMap() // 通用的 headers
            if (!sessionId.isNullOrEmpty()) {
                headers["Authorization"] = sessionId
            }
            // The request runs on the io scheduler and is observed on the main thread, with its
            // result and any error ignored.
            ApiClient
                .getInstance()
                .withHeaders(headers)
                .create(StationApi::class.java)
                .quitStation(null, stationId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(EmptyAction(), IgnoreThrowableAction())
        }
        (this@quitPopupStation as GKActivity).showCurrentFragment()
    }
}

object PopupFragmentHelper {
    fun finishPopup(activity: Activity?) {
        activity?.quitPopupStation()
    }

    fun finishActivity(activity: Activity?) {
        activity?.closePopupFragment()
    }
}
