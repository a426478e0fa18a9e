package com.dorveria.handshake.feature.biggroupchat.bak

import com.dorveria.handshake.common.rx.ListWithTag
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import java.util.Date
import m.e_2
import m.n.m_2
import retrofit2.HttpException
import retrofit2.Response

/**
 * Pairs the body with the Date header, which serves as server time for countdowns. The date is
 * null when the header is absent or unparsable. Non-2xx responses become an HttpException.
 */
internal object ResponseToDateFunc : m_2<Response<ApplicationDetail>, e_2<ListWithTag<ApplicationDetail?, Date?>>> {
    override fun call(response: Response<ApplicationDetail>): e_2<ListWithTag<ApplicationDetail?, Date?>> {
        return if (response.isSuccessful) {
            val date = response.headers().getDate("Date")
            e_2.a(ListWithTag<ApplicationDetail?, Date?>(response.body(), date))
        } else {
            e_2.a(HttpException(response))
        }
    }
}
