/*
 * Adds the fetched party members to an application-and-date pair that is already known, producing
 * the triple the chat screen consumes.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import com.dorveria.handshake.common.model.ZipData3 as ErrorAction
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import com.dorveria.handshake.model4.PartyMembers
import java.util.Date
import rx.functions.Func1

internal class ChatDetailZipFunc(
        private val zipData: ListWithTag<ApplicationDetail?, Date?>
) : Func1<PartyMembers?, ErrorAction<ApplicationDetail?, Date?, PartyMembers?>> {
    override fun call(members: PartyMembers?): ErrorAction<ApplicationDetail?, Date?, PartyMembers?> {
        // Members may be null and pass through as they are; the pair's two values are copied into
        // the new triple.
        return ErrorAction(zipData.getFirst(), zipData.getSecond(), members)
    }
}
