/*
 * Sends a user's bug report about a chat to the bug log service through the network5 Retrofit
 * client.
 */
package com.dorveria.handshake.app.buglog

import android.content.Context
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.ReportRequest
import com.dorveria.handshake.network.api2.BugLogApi
import com.dorveria.handshake.network5.RetrofitClient
import rx.Observable
import rx.schedulers.Schedulers

object BugLogSender {

    /**
     * Reports a problem in the chat between the two IM accounts, with the user's description.
     */
    fun send(context: Context, toHxId: String, fromHxId: String, content: String): Observable<OkResponse> {
        // The two IM account ids fill the chat id fields: toHxId goes in the "to" id and fromHxId
        // in the "from" id. The user's text becomes the issue.
        val request = ReportRequest().apply {
            setToChatId(toHxId)
            setFromChatId(fromHxId)
            setIssue(content)
        }
        // The first argument is passed as null. subscribeOn puts the request on the io scheduler,
        // so callers choose their own observeOn for the result.
        return RetrofitClient.getInstance().createService(BugLogApi::class.java)
                .postBugLog(null, request)
                .subscribeOn(Schedulers.io())
    }
}
