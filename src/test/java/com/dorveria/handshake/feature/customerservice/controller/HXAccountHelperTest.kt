package com.dorveria.handshake.feature.customerservice.controller

import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.google.gson.Gson
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * IM account login: HXAccountHelper signs the app user in to the IM service with the
 * stored IM account, on the in-process IM stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HXAccountHelperTest {
    private var connects = 0
    private val counter = object : EMConnectionListener {
        override fun onConnected() { connects++ }
        override fun onDisconnected(error: Int) {}
    }

    private fun imAccount(user: String) =
        SelfHXAccountHelper.saveAccount(Gson().fromJson("{\"username\":\"$user\",\"password\":\"pw\"}", LoginCredentials::class.java))

    private fun login(manualLogout: Boolean = false) = HXAccountHelper.loginIfSignedIn(manualLogout).toBlocking().single()

    @Before
    fun setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        EMClient.getInstance().logout(true, null)
        EMClient.getInstance().addConnectionListener(counter)
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
    }

    @After
    fun tearDown() = EMClient.getInstance().removeConnectionListener(counter)

    @Test
    fun logsInOnceAndAgainOnlyWhenKickedSwitchedOrForced() {
        imAccount("hx1")
        assertEquals(true, login())
        assertEquals("hx1", EMClient.getInstance().currentUser)
        assertEquals(1, connects)

        // Same user still connected: nothing to do.
        assertEquals(true, login())
        assertEquals(1, connects)

        // Kicked by a login elsewhere: the same user logs out and in again, once.
        HXAccountHelper.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE)
        assertEquals(true, login())
        assertEquals(true, login())
        assertEquals(2, connects)

        // Another IM account replaces the current one; a manual relogin always logs in again.
        imAccount("hx2")
        assertEquals(true, login())
        assertEquals("hx2", EMClient.getInstance().currentUser)
        assertEquals(true, login(manualLogout = true))
        assertEquals(4, connects)
    }

    @Test
    fun signedOutUserIsNotLoggedIn() {
        imAccount("hx1")
        UserSession.logout()
        assertEquals(false, login())
        assertEquals(null, EMClient.getInstance().currentUser)
        assertEquals(0, connects)
    }
}
