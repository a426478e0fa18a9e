/*
 * Engine event handler that, when the channel is left, emits true and completes the leaveChannel
 * subscriber if it is still subscribed.
 */
package com.dorveria.handshake.rtc

import io.agora.rtc.IRtcEngineEventHandler
import rx.Subscriber

internal class LeaveChannelHandler(private val subscriber: Subscriber<in Boolean>) : IRtcEngineEventHandler() {
    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        if (!subscriber.isUnsubscribed) {
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }
}
