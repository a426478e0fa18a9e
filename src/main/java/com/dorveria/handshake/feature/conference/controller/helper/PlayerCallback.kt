package com.dorveria.handshake.feature.conference.controller.helper

/**
 * Call back of event of MediaPlayer.
 *
 *
 * onPrepared means that media is ready.
 * onCompletion means that media is completed.
 * onError means that Sth. went wrong in MediaPlayer.
 */
interface PlayerCallback {
    fun onPrepared()

    fun onCompletion()

    /**
     * errorCode is MediaPlayer's `what` value; `extra` is not passed on.
     */
    fun onError(errorCode: Int)
}
