/*
 * Clears the fetching guard after every request ends, whether by success or error, so later
 * fetches can run.
 */
package com.dorveria.handshake.feature.onlineconfig.controller.helper

internal object FetchDoneAction : rx.functions.Action0 {

    override fun call() {
        AppOnlineConfigHelper.fetching = false
    }

}
