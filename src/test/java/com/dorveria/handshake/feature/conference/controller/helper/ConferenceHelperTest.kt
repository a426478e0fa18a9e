package com.dorveria.handshake.feature.conference.controller.helper

import android.Manifest
import android.media.MediaFormat
import android.view.View
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.moment.controller.MomentHelper
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.settle
import com.sensorsdata.analytics.android.sdk.data.DbAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Job 26 and 56 (voice room, moments): a returning member opens the talking room of the party and
 * turns the mic on (开麦). Once joined, the bottom bar shows the record button without a volume
 * report, the analytics SDK keeps openVoiceChat with the room id, and a moment recorded there is
 * stored with the room's audio file, which the moment code can trim.
 */
@RunWith(RobolectricTestRunner::class)
class ConferenceHelperTest {

    @Test
    fun aMemberJoinsTheRoomAndRecordsAMoment() {
        PrefsStore.putBoolean("is_privacy_policy_confirmed", true)
        PrefsStore.putBoolean("isfirststart", true)
        PrefsStore.putBoolean("has_finished_sy_guide_ab_test_group_b", true)
        PrefsStore.putBoolean("has_shown_record_wonderful_video_guide_dialog", true)
        PrefsStore.putString("token", """{"access_token":"abc","refresh_token":"r","uid":"u1"}""")
        PrefsStore.putString("account", """{"uid":"u1"}""")
        UserSession.load()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val server = FakeServer(mapOf(
            "GET /applications/a1" to """{"id":"a1","status":"talking","room_chat_id":"c1","topic":{"id":"t1"}}""",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"}}""",
            "GET /application/a1/agora_room_members" to "{}",
            "GET /rooms/r1/crowd_members" to """{"room":{"id":"r1","crowd_type":"audible"}}""",
            "GET /application/a1/agora_conference" to """{"token":"tk","channel_id":"r1","a_id":7}""",
            "POST /record_moments" to "{}"))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            MaskedBallHelper.showApplicationDetail(controller.get(), applicationId = "a1")
            settle { (controller.get().secondaryFragment as? GroupChatDetailFragment)?.roomState?.crowdAudible == true }
            val room = controller.get().secondaryFragment as GroupChatDetailFragment
            room.requireView().findViewById<View>(R.id.settings_button).performClick()
            val record = room.requireView().findViewById<View>(R.id.record_button)
            settle { record.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, record.visibility)
            val kept = { JSONArray(DbAdapter.getInstance().generateDataString("events", 100)?.get(1) ?: "[]") }
            val opened = { (0 until kept().length()).map { kept().getJSONObject(it) }.filter { it.optString("event") == "openVoiceChat" } }
            settle { opened().isNotEmpty() }
            assertEquals("r1", opened().single().getJSONObject("properties").getString("room_id"))

            Thread.sleep(600) // the tap gate
            record.performClick()
            val moments = { MomentRealmHelper.getRealm().use { it.copyFromRealm(it.where(Moment::class.java).findAll()) } }
            settle { moments().isNotEmpty() }
            val moment = moments().single()
            assertEquals("created", moment.status)
            val audio = moment.conferenceRecord!!.topicName!!
            // the device's media framework reads the WAV file the engine wrote
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio), MediaFormat.createAudioFormat("audio/raw", 32000, 1),
                File(audio).readBytes())
            assertNotNull(MomentHelper.trimAudio(moment.conferenceRecord, moment.startTime, moment.endTime))
        } finally {
            var left = false
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left } // the engine is left and destroyed before the next test
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
