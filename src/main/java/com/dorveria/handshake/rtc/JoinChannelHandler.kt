/*
 * Engine event handler that, on a successful join, emits true and completes the joinChannel
 * subscriber if it is still subscribed.
 */
package com.dorveria.handshake.rtc

import io.agora.rtc.IRtcEngineEventHandler
import rx.Subscriber

internal class JoinChannelHandler(private val subscriber: Subscriber<in Boolean>) : IRtcEngineEventHandler() {
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        if(!subscriber.isUnsubscribed) {
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }
}
