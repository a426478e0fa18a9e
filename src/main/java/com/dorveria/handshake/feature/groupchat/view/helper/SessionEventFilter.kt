/*
 * Sends the moment-recording limit error to the bottom bar helper's dialog and leaves every other
 * HTTP error to the inherited toast handling.
 */
package com.dorveria.handshake.feature.groupchat.view.helper

import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.net.model.HttpErrorToastHandler

class SessionEventFilter(fragment: BaseFragment?, private val helper: GroupChatBottomBarHelper) : HttpErrorToastHandler(fragment) {

    override fun onHttpError(statusCode: Int, apiError: ApiError?) {
        // A null apiError fails this match and falls through to the parent.
        if (apiError?.code == "record_moment_times_limit") {
            helper.showRecordLimitDialog(apiError)
        } else {
            super.onHttpError(statusCode, apiError)
        }
    }

}
