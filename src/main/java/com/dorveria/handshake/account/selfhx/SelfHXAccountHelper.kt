/*
 * Keeps one set of login credentials in memory and mirrors it to preferences as JSON under a
 * single key. The object's init reads the stored value once, on first access to the object.
 * saveAccount updates both the in-memory copy and the stored JSON, and clearAccount goes through
 * saveAccount with null.
 */
package com.dorveria.handshake.account.selfhx

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.PrefsStore

object SelfHXAccountHelper {
    private val gson = Gson()
    private var currentAccount: LoginCredentials? = null

    init {
        loadAccount()
    }

    private fun loadAccount() {
        DebugLog.debug("SelfHXAccountHelper", "readHXAccount")
        // Malformed stored JSON yields null instead of an exception, so first access does not fail
        // on a bad stored value.
        currentAccount = try {
            gson.fromJson<LoginCredentials>(
                PrefsStore.instance.getString("self_huanxin_account"),
                HXAccountTypeToken().type
            )
        } catch (ignore: JsonSyntaxException) {
            null
        }
    }

    fun saveAccount(account: LoginCredentials?) {
        DebugLog.debug("SelfHXAccountHelper", "writeHXAccount")
        currentAccount = account
        PrefsStore.instance.putString("self_huanxin_account", gson.toJson(currentAccount))
    }

    fun getAccount(): LoginCredentials? {
        return currentAccount
    }

    fun clearAccount() {
        DebugLog.debug("SelfHXAccountHelper", "clearHXAccount")
        saveAccount(null)
    }

    private class HXAccountTypeToken : TypeToken<LoginCredentials>()
}
