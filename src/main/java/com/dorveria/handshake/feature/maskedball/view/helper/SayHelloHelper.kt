/*
 * Decides whether to show the say-hello prompt for a room. After a delay it checks the ids and the
 * member count, then asks the chat API whether hello is allowed for the room. On a true answer it
 * creates SayHelloFragment and posts its show event on the main thread. Errors at every step are
 * ignored.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.maskedball.view.fragment.SayHelloFragment
import com.dorveria.handshake.network4.RetrofitClient
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Say hello helper.
 */
object SayHelloHelper {
    fun checkAfterDelay(delayTime: Long, roomId: String?, applicationId: String?, memberCount: Int?) {
        Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                .subscribe({
                    // A null or empty id ends the check silently, so the !! below cannot throw.
                    if (roomId.isNullOrEmpty()
                            || applicationId.isNullOrEmpty()) {
                        return@subscribe
                    }
                    sayHelloIfNeeded(roomId!!, applicationId!!, memberCount)
                }, IgnoreThrowableAction())
    }

    fun sayHelloIfNeeded(roomId: String, applicationId: String, memberCount: Int?) {
        // Elvis binds tighter than <=, so a null count is treated as 0. Counts 0 and 1 return
        // early, and 2 or more go on to ask the server.
        if (memberCount ?: 0 <= 1) {
            return
        }
        fetchSayHelloAllowed(roomId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ allow ->
                    if (allow) {
                        val fragment = SayHelloFragment.newInstance(applicationId)
                        fragment.postShowEvent()
                    }
                }, IgnoreThrowableAction())
    }

    private fun fetchSayHelloAllowed(roomId: String): Observable<Boolean> {
        return RetrofitClient.getInstance()
                .create(ChatApi::class.java)
                .getRoomHello(null, roomId)
                .subscribeOn(Schedulers.io())
                .map(SuccessFilter)
    }
}
