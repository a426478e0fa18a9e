/*
 * Runs the voice-room flow inside a Robolectric MainActivity. The first test opens application a1
 * through MaskedBallHelper and joins its room. It records a moment and follows the Moment row
 * through "created", "agreed" and "finished" to the cut screen. The second test checks that a
 * record agreed before the process ended is finished when the application starts again. The third
 * checks that a leave issued right after join still leaves. The tests share process-wide
 * singletons: three Retrofit clients, the IM client, the moment Realm and UserSession. Each
 * finally block undoes what its test set: leaving the conference, deleting moments and logging
 * out.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.Manifest
import android.media.MediaFormat
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.moment.database.realm.conference.createConferenceRecord
import com.dorveria.handshake.feature.moment.view.fragment.CutMomentAudioFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentContainerFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentDetailFragment
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openHighlightMoments
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.settle
import com.sensorsdata.analytics.android.sdk.data.DbAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.Date

/**
 * Voice room, moments: a returning member opens the talking room of the party and
 * turns the mic on (开麦). Once joined, the bottom bar shows the record button without a volume
 * report, the analytics SDK keeps openVoiceChat with the room id, and a moment recorded there is
 * kept once it stands its vote; after the user leaves the room it is in Me → 我的聚会 → 精彩瞬间
 * with a file of its own that the cut screen opens and trims.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ConferenceHelperTest {

    @Test
    fun aMemberJoinsTheRoomAndRecordsAMoment() {
        // Marks the record guide dialog as already shown, so no dialog stands in front of the
        // record button.
        PrefsStore.putBoolean("has_shown_record_wonderful_video_guide_dialog", true)
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        // Grants the recording and storage permissions up front, so joining with the mic raises no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each key is "METHOD path" and maps to the body that request is answered with. The room
        // id r1 and the chat id c1 recur below: in the analytics event, in the IM command's target
        // and in the stored moment.
        val server = FakeServer(mapOf(
            "GET /applications/a1" to """{"id":"a1","status":"talking","room_chat_id":"c1","topic":{"id":"t1"}}""",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1","countdown":600},"topic":{"id":"t1"}}""",
            "GET /application/a1/agora_room_members" to "{}",
            "GET /rooms/r1/crowd_members" to """{"room":{"id":"r1","crowd_type":"audible"}}""",
            "GET /application/a1/agora_conference" to """{"token":"tk","channel_id":"r1","a_id":7}""",
            "POST /record_moments" to "{}"))
        // All three Retrofit clients are pointed at the same server, so every request in the flow
        // goes to the mapped answers.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The topmost fragment that is still added to the activity, or null if none is.
        fun top(): Fragment? = controller.get().supportFragmentManager.fragments.lastOrNull { it.isAdded }
        try {
            MaskedBallHelper.showApplicationDetail(controller.get(), applicationId = "a1")
            // Waits until the room screen is the secondary fragment and its state reports an
            // audible crowd, as the crowd_members answer says.
            settle { (controller.get().secondaryFragment as? GroupChatDetailFragment)?.roomState?.crowdAudible == true }
            val room = controller.get().secondaryFragment as GroupChatDetailFragment
            gatedTap(room.requireView().findViewById(R.id.settings_button))
            val record = room.requireView().findViewById<View>(R.id.record_button)
            settle { record.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, record.visibility)
            // Reads up to 100 rows of the analytics SDK's "events" table; element 1 of the result
            // is parsed as a JSON array, and "[]" is used when the result is null. Both lambdas
            // run again on every call, so settle sees events written after the join.
            val kept = { JSONArray(DbAdapter.getInstance().generateDataString("events", 100)?.get(1) ?: "[]") }
            val opened = { (0 until kept().length()).map { kept().getJSONObject(it) }.filter { it.optString("event") == "openVoiceChat" } }
            settle { opened().isNotEmpty() }
            // single() also requires that openVoiceChat was kept exactly once.
            assertEquals("r1", opened().single().getJSONObject("properties").getString("room_id"))

            gatedTap(record)
            // copyFromRealm detaches the u1 moments, so they stay readable after use{} closes the
            // Realm.
            val moments = { MomentRealmHelper.getRealm().use { it.copyFromRealm(it.where(Moment::class.java).equalTo("userId", "u1").findAll()) } }
            settle { moments().isNotEmpty() }
            assertEquals("created", moments().single().status)
            // the recording stood its vote: the server tells the recorder so
            settle { EMClient.getInstance().currentUser == "hx1" }
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createSendMessage(EMMessage.Type.CMD).apply {
                to = "c1"; chatType = EMMessage.ChatType.GroupChat; addBody(EMCmdMessageBody("op"))
                setAttribute("gk_conference_op", "gk_record_end"); setAttribute("gk_from_user_id", "u1")
            })
            settle { moments().single().status == "agreed" }
            // the device's media framework reads the files the engine and the encoder wrote
            val readable = { path: String -> ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/raw", 32000, 1), File(path).readBytes()) }
            // The conferenceRecord's topicName is passed as the path of the room recording.
            readable(moments().single().conferenceRecord!!.topicName!!)
            gatedTap(room.requireView().findViewById(R.id.voice_lock_icon)) // leaves the voice room
            settle { moments().singleOrNull()?.status == "finished" }
            val moment = moments().single()
            readable(moment.momentType!!)

            // Me → 我的聚会 → 精彩瞬间 → the moment → 剪辑
            Thread.sleep(600)
            controller.get().onBackPressed()
            settle { controller.get().secondaryFragment is HomeTabFragment }
            val list = openHighlightMoments(controller.get())
            // Waits for a bound view holder as well as the count, since the tap needs the row's
            // itemView.
            settle { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
            gatedTap(list.findViewHolderForAdapterPosition(0)!!.itemView)
            settle { top() is MomentContainerFragment }
            val container = top()!!
            // The detail screen is a child of the container, not of the activity's fragment
            // manager.
            settle { container.childFragmentManager.fragments.lastOrNull() is MomentDetailFragment }
            gatedTap(container.childFragmentManager.fragments.last().requireView().findViewById(R.id.close_container))
            settle { (container.childFragmentManager.fragments.lastOrNull() as? CutMomentAudioFragment)?.isResumed == true }
            // Takes the ProfileViewModel from the container's ViewModelStore. Its user's audioFile
            // must be the moment's own file.
            val cut = ViewModelProvider(container).get(ProfileViewModel::class.java)
            settle { cut.user != null }
            assertEquals(moment.momentType, cut.user!!.audioFile)
            // saving a cut trims the moment's own file
            assertTrue(MomentRecordUtils.updateRecordTimes(moment.topicId!!, moment.startTime!!, moment.endTime!!).toBlocking().single())
            assertNotEquals(moment.momentType, moments().single().momentType)
            assertTrue(File(moments().single().momentType!!).exists())
        } finally {
            var left = false
            // leaveConference emits once it is done; the flag records that emission.
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left } // the engine is left and destroyed before the next test
            controller.pause().stop().destroy()
            // Realm deletes must run inside a transaction.
            MomentRealmHelper.getRealm().use { realm -> realm.executeTransaction { it.where(Moment::class.java).equalTo("userId", "u1").findAll().deleteAllFromRealm() } }
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }

    @Test
    fun aConferenceTheAppNeverEndedIsEndedAtTheNextStart() {
        // Logs in as u2 from the prefs alone, without the UI.
        PrefsStore.putString("token", """{"access_token":"abc","refresh_token":"r","uid":"u2"}""")
        PrefsStore.putString("account", """{"uid":"u2"}""")
        UserSession.load()
        // the process died in a room after a moment was recorded and agreed
        val audio = File(RuntimeEnvironment.getApplication().filesDir, "conf2.wav").apply { writeBytes(ByteArray(64000)) }.path
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio), MediaFormat.createAudioFormat("audio/raw", 32000, 1),
            File(audio).readBytes())
        createConferenceRecord("conf2", "t2", "r2", null, "c2", audio, 32000, 5).toBlocking().single()
        // Creates a moment for conference conf2 at a time one second ahead of now and takes its
        // id. agreeRecord then leaves it in the agreed state, with no leave after it.
        val id = MomentRecordUtils.createRecord("conf2", Date(System.currentTimeMillis() + 1000)).toBlocking().single()!!
        MomentRecordUtils.agreeRecord(id).toBlocking().single()
        try {
            // Calling the application's onCreate again plays the next start, which must finish the
            // agreed record by itself.
            RuntimeEnvironment.getApplication().onCreate() // the next start
            settle { MomentRecordUtils.findFinishedRecord(id).toBlocking().single() != null }
            assertNotNull(MomentRecordUtils.findFinishedRecord(id).toBlocking().single())
        } finally {
            UserSession.logout()
        }
    }

    @Test
    fun aLeaveWhileTheJoinIsPendingLeavesTheChannelOnceJoined() {
        // Collects every TopicChatRef posted while the join and the leave run.
        val refs = mutableListOf<com.dorveria.handshake.feature.maskedball.model.event.TopicChatRef>()
        val sub = com.dorveria.handshake.common.model.bus.RxBus
            .toObservable(com.dorveria.handshake.feature.maskedball.model.event.TopicChatRef::class.java).subscribe { refs += it }
        try {
            ConferenceHelper.join("tk", "p1", "app")
            var left = false
            // The leave is issued right after join, before the join has completed.
            ConferenceHelper.leaveConference().subscribe { left = true } // the user hangs up at once
            settle { refs.size >= 2 } // joined, then left
            assertTrue(left)
            // Exactly two posts: one for the join, then one for the leave once the channel was
            // joined.
            assertEquals(2, refs.size)
            assertEquals(null, ConferenceHelper.getCurrentConference())
        } finally {
            sub.unsubscribe()
            var left = false
            // The finally block also waits for this second leave to emit, even when nothing is
            // joined.
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left }
        }
    }
}
