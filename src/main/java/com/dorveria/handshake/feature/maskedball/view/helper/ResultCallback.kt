/*
 * Callback contract for a show or hide change and for completion.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

/**
 * 回调
 */
interface ResultCallback {

    fun onStateChanged(show: Boolean)

    fun onFinished()
}
