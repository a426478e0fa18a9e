package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.image.view.fragment.DefaultImageViewerFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.gallery.request.EventFilterValue
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Ask a mentor a question: up to 3 pictures are picked (an add tile while fewer) and the
 * picker's selection reaches the page that opened it, a
 * removed picture leaves the list, and when the pictures cannot be uploaded the question is still
 * posted, without them.
 */
@RunWith(RobolectricTestRunner::class)
class StudentQuestionCreatorFragmentTest {

    @Test
    fun picturesUpToThreeAndQuestionPostedWhenUploadFails() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.init(app)
        val server = FakeServer(mapOf(
            "GET /qiniu/config" to """{"token":"tk","domain":"https://cdn.test.example"}""",
            "POST /meet_drafts/d1/questions" to """{"id":"q1"}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = StudentQuestionCreatorFragment.newInstance("d1", 2)
            fragment.start()
            settle(Duration.ofMillis(100)) { fragment.isResumed }
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.student_question_create_picture_list)
            fun removeButtons() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View?>(R.id.picture_remove) }
            assertEquals(1, list.adapter!!.itemCount)

            // The add tile opens the picker for at most 3 pictures once storage access is granted.
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
            Thread.sleep(600)
            list.getChildAt(0).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            val picker = controller.get().secondaryFragment as SelectImageFragment
            assertEquals(3, picker.requireArguments().getInt("max_image_num"))
            controller.get().supportFragmentManager.popBackStackImmediate()

            val paths = (1..3).map { File(app.filesDir, "p$it.jpg").apply { writeText("x") }.path }
            // The picker, closed with three pictures, hands them back to the page that opened it.
            val filled = SelectImageFragment.newInstance(fragment.uniqueId, 3, paths).apply { start() }
            shadowOf(Looper.getMainLooper()).idle()
            filled.setupCloseButton()
            settle(Duration.ofMillis(100)) { list.childCount == 3 }
            assertEquals(3, removeButtons().size) // three pictures, no add tile

            Thread.sleep(600)
            removeButtons()[0].let { fingerTap(it.rootView, it) }
            settle(Duration.ofMillis(100)) { removeButtons().size == 2 }
            assertEquals(3, list.childCount) // two pictures and the add tile
            assertNull(list.getChildAt(2).findViewById<View?>(R.id.picture_remove))

            fragment.requireView().findViewById<EditText>(R.id.student_question_create_edit_text).setText("Why?")
            paths.forEach { File(it).delete() } // the pictures are gone by now, so their upload fails
            Thread.sleep(600)
            fragment.requireView().findViewById<View>(R.id.fd_action_text).let { fingerTap(it.rootView, it) }
            settle(Duration.ofMillis(100)) { server.requests.any { it.startsWith("POST") } && controller.get().secondaryFragment !== fragment }
            assertNotNull(server.requests.find { it == """POST /meet_drafts/d1/questions {"type":"question","content":"Why?"}""" })
            assertNotSame(fragment, controller.get().secondaryFragment)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }

    /** The picker's 拍照 asks for the camera before it opens the camera. */
    @Test
    fun takingAPhotoInThePickerAsksForTheCameraFirst() {
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val picker = SelectImageFragment.newInstance(0, 3).apply { start() }
            val grid = { picker.childFragmentManager.fragments.filterIsInstance<DefaultImageViewerFragment>().singleOrNull() }
            settle(Duration.ofMillis(100)) { grid()?.isResumed == true }
            RxBus.post(EventFilterValue(grid()!!.hashId)) // what the 拍照 tile posts
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("android.permission.CAMERA"),
                shadowOf(controller.get()).lastRequestedPermission?.requestedPermissions?.toList())
            val opened = generateSequence { shadowOf(controller.get()).nextStartedActivityForResult?.intent?.action }.toList()
            assertEquals(false, MediaStore.ACTION_IMAGE_CAPTURE in opened) // the camera waits for the answer
        } finally { controller.destroy() }
    }
}
