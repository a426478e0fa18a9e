/*
 * Callback that PopupChatToolbarHelper invokes once the quit-bus request succeeds.
 */
package com.dorveria.handshake.feature.popup.view.helper

interface QuitBusCallback {
    fun onQuit()
}
