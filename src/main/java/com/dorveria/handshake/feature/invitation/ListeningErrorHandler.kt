/*
 * Error handler for the join request that turns the server's already-listening error code into a
 * prompt to quit that room; every other error gets the base handler's default treatment.
 */
package com.dorveria.handshake.feature.invitation

import android.content.Context
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.net.model.ErrorResponse as ApiError

internal class ListeningErrorHandler(activity: GKActivity, context: Context?, private val helper: ListenRoomHelper) : ErrorHandler2(context) {

    override fun onError(statusCode: Int, error: ApiError?) {
        //正在旁听，弹框
        if (error?.code == "you_are_listening") {
            helper.observeQuitListeningRoom()
        } else {
            super.onError(statusCode, error)
        }
    }
}
