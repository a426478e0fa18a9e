package com.dorveria.handshake.common.permission.helper

import androidx.fragment.app.Fragment
import com.dorveria.handshake.common.permission.PermissionRequester
import rx.Observable

/**
 * Runtime permissions for a screen, through PermissionRequester; emits once whether all were
 * granted. Requester is the same helper under the name some screens use.
 */
object PermissionHelper {

    val Requester: PermissionHelper
        get() = this

    fun request(fragment: Fragment, vararg permissions: String): Observable<Boolean> =
        PermissionRequester.requestPermissions(fragment, *permissions)
}
