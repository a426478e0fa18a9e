package com.dorveria.handshake.common.permission

import android.app.Activity
import rx.Observable

/** Like PermissionRequester, with the request code chosen by the caller. */
object CodedPermissionRequester : PermissionRequests() {

    fun requestPermissions(activity: Activity?, requestCode: Int, vararg permissions: String): Observable<Boolean> =
        request(activity, requestCode, permissions)
}
