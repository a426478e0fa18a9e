package com.dorveria.handshake.feature.square.view.fragment

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.feature.moment.view.fragment.MomentContainerFragment
import com.dorveria.handshake.feature.moment.view.fragment.MomentDetailFragment
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openHighlightMoments
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.qiniu.android.storage.UploadManager
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.Date

/**
 * Job 54/56 (post a highlight moment to the square), from the start as a returning user: Me → 我的聚会 → 精彩瞬间 →
 * the moment → 广场 → 发布; the post goes out once the moment's audio is uploaded, and the post
 * request carries the key the audio was kept under.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MomentSquarePostTest {

    private val frame = Duration.ofMillis(20)

    @Test
    fun aMomentPostedToTheSquareCarriesItsUploadedAudio() {
        signInReturningUser()
        // A moment recorded in an earlier room visit: 10 s of audio, kept on the device.
        val audio = File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").apply { writeBytes(ByteArray(4000) { it.toByte() }) }
        MomentRealmHelper.getRealm().use { realm ->
            realm.executeTransaction {
                it.createObject(Moment::class.java, "m1").apply {
                    userId = "u1"; status = "finished"; momentType = audio.path; roomId = "小明：聊天室"
                    createdTime = Date(1_000_000L); startTime = Date(1_000_000L); endTime = Date(1_010_000L)
                    conferenceRecord = ConferenceRecord().apply { topicId = "conf1"; agoraId = "t1"; topicSort = "r1" }
                }
            }
        }
        val server = FakeServer(mapOf("GET /qiniu/config" to """{"token":"tk","domain":"https://cdn.test.example"}""",
            "POST /recent_news" to """{"id":5}""", "GET /applications" to "[]", "GET /applications/self/ended" to "[]"))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        fun tap(view: View) = gatedTap(view)
        fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)?.itemView
        try {
            val moments = openHighlightMoments(activity)
            settle(frame) { moments.row(0) != null }
            tap(moments.row(0)!!)

            settle(frame) { top() is MomentContainerFragment }
            val container = top()!!
            val detail = ViewModelProvider(container).get(ProfileViewModel::class.java)
            settle(frame) { container.childFragmentManager.fragments.lastOrNull() is MomentDetailFragment && detail.user != null }
            tap(container.childFragmentManager.fragments.last().requireView().findViewById(R.id.square_text))

            settle(frame) { top() is PublishFragment }
            val publish = top()!!.requireView()
            publish.findViewById<EditText>(R.id.publish_content).setText("听听这段")
            tap(publish.findViewById(R.id.publish_submit))
            settle(frame) { server.requests.any { it.startsWith("POST /recent_news") } }

            val post = JSONObject(server.requests.single { it.startsWith("POST /recent_news") }.substringAfter("POST /recent_news "))
            assertEquals("听听这段", post.getString("content"))
            assertEquals("m1", post.getString("audio_moment_id"))
            // The key the post names is where the moment's audio was kept.
            assertArrayEquals(audio.readBytes(), File(UploadManager.STORE, post.getString("audio_key")).readBytes())
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            MomentRealmHelper.getRealm().use { realm -> realm.executeTransaction { it.where(Moment::class.java).equalTo("topicId", "m1").findAll().deleteAllFromRealm() } }
            UserSession.logout()
        }
    }
}
