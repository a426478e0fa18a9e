/*
 * Checks the string ClientInfoHelper.buildEncodedInfo returns for a signed-in user and then for a
 * signed-out one. The user's token and account are written to PrefsStore before UserSession.load
 * reads them, because the session is shared by the whole process.
 */
package com.dorveria.handshake.feature.tucao

import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Feedback page: the form is posted the user's and the device's details. */
@RunWith(RobolectricTestRunner::class)
class ClientInfoHelperTest {
    @Test
    fun userFieldsPrecedeClientFieldsAndAreLeftOutWhenLoggedOut() {
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.init(context)
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\",\"avatar\":\"A\"}")
        UserSession.load()

        val loggedIn = String(ClientInfoHelper.buildEncodedInfo(context))
        assertTrue(loggedIn, loggedIn.startsWith("openid=u1&avatar=A&clientInfo="))
        assertTrue(loggedIn, loggedIn.contains("&os=ANDROID&osVersion=") && loggedIn.contains("&clientVersion=1.27.1"))

        // Logging out between the two builds is the only change, so the openid and avatar fields
        // must be gone and the string must begin directly with clientInfo.
        UserSession.logout()
        val loggedOut = String(ClientInfoHelper.buildEncodedInfo(context))
        assertTrue(loggedOut, loggedOut.startsWith("clientInfo="))
    }
}
