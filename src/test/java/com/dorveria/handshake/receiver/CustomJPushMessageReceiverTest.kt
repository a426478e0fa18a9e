package com.dorveria.handshake.receiver

import android.content.Context
import cn.jpush.android.api.JPushMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * JPush alias and tags: an alias or tag request that failed with 6002 or 6014 is sent
 * again; a result for another request is left alone.
 */
@RunWith(RobolectricTestRunner::class)
class CustomJPushMessageReceiverTest {

    private fun result(json: String) = Gson().fromJson(json, JPushMessage::class.java)

    @Test
    fun failedAliasAndTagRequestsAreRetried() {
        val app = RuntimeEnvironment.getApplication()
        val receiver = CustomJPushMessageReceiver()
        receiver.onAliasOperatorResult(app, result("""{"alias":"u1","errorCode":6002,"sequence":10002}"""))
        receiver.onAliasOperatorResult(app, result("""{"alias":"u2","errorCode":6002,"sequence":10001}""")) // a tag sequence
        receiver.onTagOperatorResult(app, result("""{"tags":["vip"],"errorCode":6014,"sequence":10001}"""))

        val pushPrefs = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
        assertEquals("u1", pushPrefs.getString("alias", null))
        assertEquals(setOf("vip"), pushPrefs.getStringSet("tags", null))
    }
}
