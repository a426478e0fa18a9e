package com.dorveria.handshake.common.permission.location

import android.Manifest
import android.app.Activity
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.location.LocationHelper as LocationSource
import com.dorveria.handshake.net.api.RequestHeaders
import java.lang.ref.WeakReference

/**
 * Starts locating from a screen: asks for the location permission in the given activity and, once
 * it is granted, switches locating on and requests a first fix; the city found there is kept for
 * the request headers.
 */
object LocationHelper {

    private var activityRef: WeakReference<Activity>? = null

    fun setActivity(activity: Activity?) {
        activityRef = WeakReference(activity)
    }

    fun startLocating() {
        val activity = activityRef?.get() ?: return
        PermissionRequester.requestPermissions(activity,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .filter { it == true }
                .flatMap {
                    LocationSource.enabled = true
                    LocationSource.observeAddress()
                }
                .subscribe({ info ->
                    // The found city goes where the request headers read it (X-CITY).
                    info.city?.let {
                        PrefsStore.putString("current_city", it)
                        RequestHeaders.getInstance().initHeaders(activity.applicationContext)
                    }
                }, IgnoreThrowableAction())
    }
}
