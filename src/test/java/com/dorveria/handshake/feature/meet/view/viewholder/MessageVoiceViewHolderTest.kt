package com.dorveria.handshake.feature.meet.view.viewholder

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.feature.meet.controller.helper.VoicePlayHelper
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.p.b.Question
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Voice messages of a meet: a voice row is as wide as its clip is long (capped at 60 s);
 * a tap plays the clip and animates the row until the clip ends or fails.
 */
@RunWith(RobolectricTestRunner::class)
class MessageVoiceViewHolderTest {

    @Test
    fun rowWidthFollowsTheClipAndATapAnimatesItUntilPlaybackFails() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val helper = VoicePlayHelper()
        val view = LayoutInflater.from(controller.get()).inflate(R.layout.item_meet_message_voice, null)
        controller.get().setContentView(view)
        val animation = view.findViewById<ImageView>(R.id.imageView_voiceIcon).background as AnimationDrawable
        val holder = MessageVoiceViewHolder(view)
        val url = "file:///nonexistent/clip.aac"
        holder.bind(Gson().fromJson("""{"voice":{"url":"$url","duration":90}}""", Question::class.java), helper)
        val container = view.findViewById<ConstraintLayout>(R.id.layout_container)
        assertEquals(0.7f, (container.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth, 0.001f)
        assertEquals("90”", view.findViewById<TextView>(R.id.textView_duration).text.toString())
        assertFalse(animation.isRunning)

        Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
        shadowOf(Looper.getMainLooper()).idle() // laid out
        fingerTap(container.rootView, container)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(animation.isRunning)
        assertTrue(helper.isPlaying(url))

        // The clip cannot be read: playback stops and so does the animation.
        val deadline = System.currentTimeMillis() + 5000
        while (helper.isPlaying(url) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20)
        }
        assertFalse(helper.isPlaying(url))
        assertFalse(animation.isRunning)
        Thread.sleep(600) // leaves the shared tap gate open for the next test
        controller.destroy()
    }
}
