/*
 * Drives the app by finger under Robolectric, from a signed-in returning user with a kept moment
 * to the square post composer, then checks the single POST recent_news body that the composer
 * sends. The post helper owns setup and teardown. It signs in, writes an audio file and keeps the
 * moment. It points both Retrofit clients at an in-process FakeServer, builds MainActivity, runs a
 * test's job on the composer view and parses the request body. Before calling post, the picture
 * tests must set Pictures.picture and register the Pictures provider under MediaStore's authority,
 * because its query reads that file. Teardown runs whether or not an assertion failed, so the next
 * test starts without this test's activity, moment or session.
 */
package com.dorveria.handshake.feature.square.view.fragment

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.dropMoment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.image.view.fragment.FullscreenImageViewerFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.feature.image.view.viewholder.DefaultImageViewerViewHolder
import com.dorveria.handshake.feature.square.view.viewholder.NoticeFriendMyFriendItemViewHolder
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.keepMoment
import com.dorveria.handshake.openSquarePost
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.qiniu.android.storage.UploadManager
import me.panpf.sketch.SketchImageView
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Post to the square, from the start as a returning user: Me → 我的聚会 → 精彩瞬间 →
 * the moment → 广场 opens the composer, and 发布 sends one recent_news request carrying what the user
 * put in: the moment's uploaded audio, pictures picked (and viewed) in the picker, friends @-mentioned.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MomentSquarePostTest {

    /**
     * The step length passed to each settle call in this class; the lambda after it is the
     * condition that wait is for.
     */
    private val frame = Duration.ofMillis(20)

    /** The device's picture store, holding one picture. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        // Every query gets the same answer, whatever its URI, projection, selection or sort: one
        // row whose only column, MediaStore.Images.Media.DATA, holds picture's path. Any image
        // listing the app reads through this provider therefore has exactly one entry.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picture.path)) }
        // Type lookups, inserts, deletes and updates do nothing here: they return null, or 0 rows
        // affected.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Each picture test sets this before registering the provider; query reads it on every
             * call, so a query made while it is unset throws UninitializedPropertyAccessException.
             */
            lateinit var picture: File
        }
    }

    /**
     * With a kept moment, the square post composer opened by finger from MainActivity; [job] is run
     * on it and the server that answers the app (a posted news gets id 5); the POST recent_news body.
     */
    private fun post(vararg answers: Pair<String, String>, job: (MainActivity, View) -> Unit): JSONObject {
        // Sign-in and the kept moment are both in place before MainActivity is built, so the
        // activity starts as a returning user with a moment to post.
        signInReturningUser()
        // The file holds 4000 bytes of a repeating 0..255 pattern, since toByte wraps (index 256
        // becomes 0 again); this gives the audio test exact bytes to compare with the uploaded
        // copy.
        val audio = File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").apply { writeBytes(ByteArray(4000) { it.toByte() }) }
        keepMoment(audio)
        // Map addition lets a test's extra answers replace a default under the same key, because
        // later pairs win. The defaults cover the upload config lookup, the post itself (answered
        // with id 5) and the two application lists.
        val server = FakeServer(mapOf("GET /qiniu/config" to """{"token":"tk","domain":"https://cdn.test.example"}""",
            "POST /recent_news" to """{"id":5}""", "GET /applications" to "[]", "GET /applications/self/ended" to "[]") + answers)
        // Both network stacks are pointed at the server before the activity exists, so requests
        // made during start-up reach it as well.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // openSquarePost takes the fresh activity to the composer and returns its view; job
            // receives that view together with the activity.
            job(controller.get(), openSquarePost(controller.get()))
            // The condition is the post having reached the server, because the request can go out
            // after job has already returned.
            settle(frame) { server.requests.any { it.startsWith("POST /recent_news") } }
            // single fails the test if no post, or more than one, was recorded. The body is what
            // follows the method, the path and one space, so "POST /recent_news {...}" yields the
            // JSON object.
            return JSONObject(server.requests.single { it.startsWith("POST /recent_news") }.substringAfter("POST /recent_news "))
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            // Teardown destroys the activity and clears the kept moment and the session, which the
            // next test would otherwise inherit.
            controller.pause().stop().destroy()
            dropMoment()
            UserSession.logout()
        }
    }

    @Test
    fun aMomentPostedToTheSquareCarriesItsUploadedAudio() {
        val post = post { _, composer ->
            val back = composer.findViewById<android.widget.ImageView>(R.id.fd_back_button)
            // The back button must be shown, must have an image, and its shorter side must be at
            // least 24 dp; at this xxhdpi config (density 3) that is 72 px.
            assertTrue(back.isShown && back.drawable != null && minOf(back.width, back.height) >= 24 * back.resources.displayMetrics.density)
            composer.findViewById<EditText>(R.id.publish_content).setText("听听这段")
            gatedTap(composer.findViewById(R.id.publish_submit))
        }
        assertEquals("听听这段", post.getString("content"))
        // The audio_moment_id must be the id of the moment kept during setup.
        assertEquals("m1", post.getString("audio_moment_id"))
        // The key the post names is where the moment's audio was kept.
        assertArrayEquals(File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").readBytes(),
            File(UploadManager.STORE, post.getString("audio_key")).readBytes())
    }

    @Test
    fun aFriendPickedByFingerIsMentionedInThePost() {
        // One relationship whose profile user_id, f1, is what mentioned_users has to carry.
        val friend = """[{"id":"r1","to_user_profile":{"user_id":"f1","nickname":"小红","avatar":"a.png"}}]"""
        val post = post("GET /relationships" to friend) { activity, composer ->
            gatedTap(composer.findViewById(R.id.publish_mention))
            // The mention picker is taken to be the last added fragment in the activity's manager.
            settle(frame) { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } is NoticeFriendListFragment }
            val picker = activity.supportFragmentManager.fragments.last { it.isAdded }.requireView()
            val friends = picker.findViewById<RecyclerView>(R.id.friendRecyclerView)
            // The friend row is expected at adapter position 1, not 0, and the test waits until
            // that row's view holder is bound.
            settle(frame) { friends.findViewHolderForAdapterPosition(1) is NoticeFriendMyFriendItemViewHolder }
            gatedTap(friends.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.action_button))
            val confirm = picker.findViewById<TextView>(R.id.confirmView)
            // After a single tap, the confirm label's count must read 1 before confirming.
            assertEquals("完成(1/10)", confirm.text.toString())
            gatedTap(confirm)
            // Content is typed only once the composer is shown again after confirming.
            settle(frame) { composer.isShown }
            composer.findViewById<EditText>(R.id.publish_content).setText("一起听")
            gatedTap(composer.findViewById(R.id.publish_submit))
        }
        // Only the first mentioned user is checked.
        assertEquals("f1", post.getJSONArray("mentioned_users").getJSONObject(0).getString("user_id"))
    }

    @Test
    fun aPicturePickedAndViewedByFingerGoesWithThePost() {
        // An 8x8 PNG is written to app storage and becomes the one picture the provider reports.
        Pictures.picture = File(RuntimeEnvironment.getApplication().filesDir, "p1.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Registering under MediaStore.AUTHORITY routes the app's media queries to Pictures.
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        val post = post { activity, composer ->
            gatedTap(composer.findViewById(R.id.publish_pictures))
            // top and shown are lambdas, re-read on every call, because both the top fragment and
            // the picker's child fragment change as the flow moves on.
            val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } }
            settle(frame) { top() is SelectImageFragment }
            val picker = top() as SelectImageFragment
            val shown = { picker.childFragmentManager.fragments.lastOrNull() as Fragment? }
            settle(frame) { shown()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) != null }
            val grid = shown()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // The grid may hold view holders of other types; the first
            // DefaultImageViewerViewHolder is the picture.
            val picture = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }
                .filterIsInstance<DefaultImageViewerViewHolder>().first().itemView
            gatedTap(picture.findViewById(R.id.checkView))
            // The check mark must already be on before the picture is opened full screen.
            assertEquals(true, picture.findViewById<CheckedTextView>(R.id.checkView).isChecked)
            gatedTap(picture.findViewById(R.id.image)) // views it full screen
            settle(frame) { (shown() as? FullscreenImageViewerFragment)?.isResumed == true }
            val page = shown()!!.requireView().findViewById<TextView>(R.id.tv_fullscreen_image_viewer_page)
            settle(frame) { page.width > 0 }
            assertTrue(page.isShown && page.width > 0 && page.text.startsWith("1/")) // the page counter
            // Sending from the full-screen viewer is expected to close the picker and bring back
            // PublishFragment.
            gatedTap(shown()!!.requireView().findViewById(R.id.bt_fullscreen_image_viewer_send))
            settle(frame) { top() is PublishFragment }
            // The pictures button must count the one chosen picture against a limit of nine.
            assertEquals("图片(1/9)", composer.findViewById<TextView>(R.id.publish_pictures).text.toString())
            gatedTap(composer.findViewById(R.id.publish_submit))
        }
        // One uploaded key per chosen picture.
        assertEquals(1, post.getJSONArray("pic_keys").length())
    }

    @Test
    fun aPictureViewedFullScreenShowsItsZoomDetail() {
        // The same one-picture setup as the previous test; each test writes and registers its own.
        Pictures.picture = File(RuntimeEnvironment.getApplication().filesDir, "p1.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        post { activity, composer ->
            gatedTap(composer.findViewById(R.id.publish_pictures))
            val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } }
            settle(frame) { top() is SelectImageFragment }
            // Unlike the previous test, shown re-reads top() on each call instead of holding on to
            // the picker.
            val shown = { (top() as SelectImageFragment).childFragmentManager.fragments.lastOrNull() as Fragment? }
            settle(frame) { shown()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) != null }
            val grid = shown()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            gatedTap((0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }
                .filterIsInstance<DefaultImageViewerViewHolder>().first().itemView.findViewById(R.id.image)) // views it full screen
            settle(frame) { (shown() as? FullscreenImageViewerFragment)?.isResumed == true }
            // The page on screen decodes its zoom detail (the block displayer is not paused).
            val image = shown()!!.requireView().findViewById<SketchImageView>(R.id.zoom_image)
            assertEquals(false, image.zoomer!!.blockDisplayer.isPaused)
            // The test still sends and posts with text, so that post has a body to return; the
            // returned JSON is not checked here.
            gatedTap(shown()!!.requireView().findViewById(R.id.bt_fullscreen_image_viewer_send))
            settle(frame) { top() is PublishFragment }
            composer.findViewById<EditText>(R.id.publish_content).setText("看图")
            gatedTap(composer.findViewById(R.id.publish_submit))
        }
    }
}
