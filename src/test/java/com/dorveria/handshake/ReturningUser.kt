package com.dorveria.handshake

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession

/** Leaves in the prefs what a finished first run leaves: the privacy policy agreed, the guide seen. */
fun finishFirstStart() {
    PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
    PrefsStore.putBoolean("isfirststart", true)
    PrefsStore.putBoolean("has_finished_sy_guide_ab_test_group_b", true)
}

/**
 * A returning, logged-in user (uid u1, with [account]): a finished first run, the stored token and
 * account, and the session loaded from them, as the Application already ran.
 */
fun signInReturningUser(account: String = """{"uid":"u1"}""") {
    finishFirstStart()
    PrefsStore.putString("token", """{"access_token":"abc","refresh_token":"r","uid":"u1"}""")
    PrefsStore.putString("account", account)
    UserSession.load()
}
