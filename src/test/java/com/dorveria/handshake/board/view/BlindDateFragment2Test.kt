package com.dorveria.handshake.board.view

import android.os.Looper
import android.view.View
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GuestApplicationCheckAdultDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs 36 and 37 (blind-date room, apply to be a guest): a listener in a started blind-date room taps 上麦申请 by finger; with
 * no age on the account, the room asks to confirm being an adult first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BlindDateFragment2Test {

    @Test
    fun aListenerAsksForTheMicAndIsAskedForTheirAge() {
        signInReturningUser()
        val server = FakeServer(mapOf(
            "GET /rooms/r1" to """{"id":"r1","status":"started"}""",
            "GET /rooms/r1/room_members" to """{"members":[]}""",
            "GET /rooms/r1/audience_members" to "[]"))
        com.dorveria.handshake.network2.ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            BlindDateFragment2.newInstance("r1").postShowEvent()
            val apply = { (controller.get().secondaryFragment as? BlindDateFragment2)?.view?.findViewById<View>(R.id.textView_bottom_shangmaishengqing_text) }
            settle { apply()?.isShown == true }
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(controller.get().window.decorView, apply()!!)
            shadowOf(Looper.getMainLooper()).idle()
            settle { controller.get().supportFragmentManager.fragments.any { it is GuestApplicationCheckAdultDialog } }
            assertTrue(controller.get().supportFragmentManager.fragments.any { it is GuestApplicationCheckAdultDialog })
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
