package com.dorveria.handshake.module.mentor.view.helper

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.mentor.model.MentorRequestBody
import com.dorveria.handshake.mentor.model.MentorStatus
import com.dorveria.handshake.network7.ApiClient
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 75 (follow mentors): star/unstar requests from RxBus reach the mentor API and report back. */
@RunWith(RobolectricTestRunner::class)
class MentorObserverHelperTest {

    private fun status(json: String) = Gson().fromJson(json, MentorStatus::class.java)

    @Test
    fun starAndUnstarEventsAreSentAndAnswered() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val server = FakeServer(mapOf(
            "POST /mentors/m1/stars" to "{\"ok\":true}",
            "POST /mentors/m2/stars" to "{\"ok\":false}",
            "DELETE /mentors/m3/stars" to "{}",
        ))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        MentorObserverHelper.attachActivity(controller.get())
        var answers = 0
        val sub = RxBus.observe(MentorRequestBody::class.java).subscribe { answers++ }

        RxBus.post(status("{\"name\":\"m1\"}"))
        RxBus.post(status("{\"name\":\"m2\"}"))                     // refused: no answer
        RxBus.post(status("{\"name\":\"m3\",\"isEnabled\":true}"))
        RxBus.post(status("{\"name\":\"\"}"))                       // no mentor: dropped
        val deadline = System.currentTimeMillis() + 5000
        while ((answers < 2 || server.requests.size < 3) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        sub.unsubscribe()
        controller.destroy()
        assertEquals(setOf("POST /mentors/m1/stars", "POST /mentors/m2/stars", "DELETE /mentors/m3/stars"), server.requests.toSet())
        assertEquals(2, answers)
    }
}
