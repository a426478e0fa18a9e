package com.dorveria.handshake.common.permission

import android.content.Intent

/** One-shot callbacks for activity results, registered by request code; GKActivity routes results here. */
object ActivityResultCallbacks {

    fun interface Callback {
        fun onActivityResult(resultCode: Int, data: Intent?)
    }

    private val callbacks = HashMap<Int, Callback>()

    fun register(requestCode: Int, callback: Callback) {
        callbacks[requestCode] = callback
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbacks.remove(requestCode)?.onActivityResult(resultCode, data)
    }
}
