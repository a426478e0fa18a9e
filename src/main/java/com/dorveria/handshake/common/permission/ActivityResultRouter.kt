package com.dorveria.handshake.common.permission

import android.app.Activity
import android.content.Intent
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Starts activities for a result and hands the result back as an Observable. The host activity
 * (GKActivity) routes every onActivityResult here. Emits the result data on RESULT_OK; a cancelled
 * request completes without an item.
 */
object ActivityResultRouter {

    private val pending = HashMap<Int, PublishSubject<Intent?>>()
    private var nextCode = 0

    fun startForResult(activity: Activity?, intent: Intent): Observable<Intent?> = Observable.defer {
        if (activity == null) return@defer Observable.empty<Intent?>()
        nextCode = (nextCode + 1) % 0x100
        val requestCode = 0x7e00 + nextCode
        val subject = PublishSubject.create<Intent?>()
        pending[requestCode] = subject
        activity.startActivityForResult(intent, requestCode)
        subject.take(1)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val subject = pending.remove(requestCode) ?: return
        if (resultCode == Activity.RESULT_OK) subject.onNext(data)
        subject.onCompleted()
    }
}
