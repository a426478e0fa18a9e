package com.dorveria.handshake.groupchat.helper

import android.os.Looper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LikeMemberAnimationHelperTest {

    @Test
    fun likeFliesFromOneSeatToAnother() {
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        val view = LikeMemberAnimationHelper.createAnimationView(parent, 0, 3, true)
        val deadline = System.currentTimeMillis() + 5000
        while (view.composition == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The composition parses only once every seat placeholder was replaced by a number.
        val composition = view.composition
        assertNotNull(composition)
        // The golden-finger picture replaces the plain one for a like.
        assertEquals("img_golden_finger.png", composition!!.images.values.single().fileName)
    }
}
