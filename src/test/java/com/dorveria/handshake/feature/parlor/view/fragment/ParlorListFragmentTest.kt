/*
 * Boots MainActivity as a signed-in returning user and reaches the parlor list by tapping the
 * open-screen ad. It then follows the toolbar action to its page and comes back. The fake server
 * serves one ad of type parlors and empty lists for the parlor, admin and greet endpoints, so the
 * pages render with no entries. The top lambda picks the last added fragment that is not a dialog;
 * each step uses it to tell which page is in front. Native graphics at a fixed screen
 * configuration let the bold and isShown checks read drawn views.
 */
package com.dorveria.handshake.feature.parlor.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.homepage.controller.HomepageWorkFlowHelper
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openad.dialog.OpenAdDialogFragment
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Parlors, by finger from the start as a returning user: the parlor list (here opened
 * from the open-screen ad) shows its bar, 爪友的客厅 with the action 我递爪的, whose tap opens the
 * hosts I reached out to, in a bar of its own whose back returns to the list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ParlorListFragmentTest {

    @Test
    fun myReachedOutActionOpensItsPageWhoseBackReturns() {
        signInReturningUser()
        val server = FakeServer(mapOf(
            "GET /boards/app_open_ad" to """{"values":[{"ad_id":7,"ad_type":"parlors","ad_image":"drawable://${R.drawable.newbie_gift}"}]}""",
            "GET /parlors" to "[]", "GET /parlors_admin" to "[]", "GET /greets" to "[]"))
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        // This RetrofitClient is the network4 one, named in full, and it points at the same fake
        // server as BoardsClient.
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // A new process starts with the pop-up flow idle (see OpenAdWorkNodeTest).
        val flow = HomepageWorkFlowHelper::class.java.getDeclaredField("currentFlow").apply { isAccessible = true }.get(HomepageWorkFlowHelper)
        // Reflection clears the started flag on the current flow, so the open-ad pop-up runs again
        // in this process.
        flow.javaClass.getDeclaredField("started").apply { isAccessible = true }.setBoolean(flow, false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Dialogs are skipped so that the open-ad dialog never counts as the front page.
        val top = { activity.supportFragmentManager.fragments.last { it.isAdded && it !is DialogFragment } }
        try {
            settle { activity.supportFragmentManager.fragments.any { it is OpenAdDialogFragment } }
            val picture = activity.supportFragmentManager.fragments.filterIsInstance<OpenAdDialogFragment>().single()
                .requireDialog().findViewById<ImageView>(R.id.open_ad_dialog_iv_bg)
            // The tap waits until the picture has its drawable.
            settle { picture.drawable != null }
            gatedTap(picture)
            // Polling every 20 ms, this waits for the list to be on top and for its action text to
            // be shown, because the toolbar is read right after.
            settle(Duration.ofMillis(20)) { top() is ParlorListFragment && top().requireView().findViewById<View>(R.id.fd_action_text)?.isShown == true }
            val list = top().requireView()
            assertEquals(listOf("返回", "爪友的客厅", "我递爪的"), shownTexts(list.findViewById(R.id.toolbar)))
            assertTrue("the action is bold", list.findViewById<TextView>(R.id.fd_action_text).typeface.isBold)

            gatedTap(list.findViewById(R.id.fd_action_text))
            settle(Duration.ofMillis(20)) { top() is MyPassedHandParlorOwnerFragment }
            val page = top().requireView()
            assertEquals(listOf("返回", "我递爪的客厅主人"), shownTexts(page.findViewById(R.id.toolbar)))
            gatedTap(page.findViewById<TextView>(R.id.fd_back_button))
            settle(Duration.ofMillis(20)) { top() is ParlorListFragment }
            assertTrue(top() is ParlorListFragment)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            // The activity is taken down through pause and stop before destroy, and the session is
            // cleared because it outlives this test.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
