/*
 * request either answers at once or stores a subject under its request code and asks the system.
 * onRequestPermissionsResult later removes that subject and emits the outcome. Because the work
 * sits inside defer, nothing is asked until subscription, and each new subscription asks again.
 */
package com.dorveria.handshake.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Runtime permission requests as Observables. The host activity (GKActivity) hands every
 * onRequestPermissionsResult here; each request emits once whether all its permissions were granted.
 */
open class PermissionRequests {

    /**
     * Keyed by request code; an entry lives only from the system request until its matching result
     * arrives.
     */
    private val pending = HashMap<Int, PublishSubject<Boolean>>()

    fun hasPermissions(activity: Activity?, permissions: Array<String>): Boolean =
        activity != null && permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

    protected fun request(activity: Activity?, requestCode: Int, permissions: Array<out String>): Observable<Boolean> =
        Observable.defer {
            when {
                activity == null -> Observable.just(false)
                // The spread copies the vararg Array<out String> into the Array<String> that
                // hasPermissions takes.
                hasPermissions(activity, arrayOf(*permissions)) -> Observable.just(true)
                else -> {
                    val subject = PublishSubject.create<Boolean>()
                    pending[requestCode] = subject
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)
                    subject.take(1)
                }
            }
        }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val subject = pending.remove(requestCode) ?: return
        // An empty grant array counts as denied, since all() alone would give true for it.
        subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        subject.onCompleted()
    }
}

/**
 * Chooses its own request codes, so callers pass only the permissions.
 */
object PermissionRequester : PermissionRequests() {

    private var nextCode = 0

    private fun newCode(): Int {
        // Cycles through 256 codes: 0x7f01, 0x7f02 … 0x7fff, then wraps to 0x7f00.
        nextCode = (nextCode + 1) % 0x100
        return 0x7f00 + nextCode
    }

    fun requestPermissions(activity: Activity?, vararg permissions: String): Observable<Boolean> =
        request(activity, newCode(), permissions)

    @JvmName("requestPermissionArray")
    fun requestPermissions(activity: Activity?, permissions: Array<String>): Observable<Boolean> =
        request(activity, newCode(), permissions)

    fun requestPermissions(fragment: Fragment, vararg permissions: String): Observable<Boolean> =
        request(fragment.activity, newCode(), permissions)
}
