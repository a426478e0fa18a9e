package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventH
import com.dorveria.handshake.model5.TestItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: tapping the three-views test card of the home recommendations asks the home list to open
 * the world-view test (HomeMaskedBallListFragment observes PlaceholderEventH); logged out, the tap
 * asks for a login instead.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendForYouThreeViewsItemViewHolderTest {

    @Test
    fun tapAsksTheHomeListToOpenTheTestOnceLoggedIn() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val itemView = LayoutInflater.from(screen.get()).inflate(R.layout.item_recommend_for_you_layout, FrameLayout(screen.get()), false)
        screen.get().setContentView(itemView) // the card on a screen of its own
        RecommendForYouThreeViewsItemViewHolder(itemView).updateView(TestItem(), false)
        var opens = 0
        val sub = RxBus.observe(PlaceholderEventH::class.java).subscribe { opens++ }
        try {
            shadowOf(Looper.getMainLooper()).idle() // laid out
            Thread.sleep(600) // clicks within 500 ms of another test's click are dropped
            fingerTap(screen.get().window.decorView, itemView)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, opens)

            PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
            PrefsStore.putString("account", "{\"uid\":\"u1\"}")
            UserSession.load()
            Thread.sleep(600)
            fingerTap(screen.get().window.decorView, itemView)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, opens)
        } finally {
            sub.unsubscribe()
            screen.destroy()
            UserSession.logout()
            Thread.sleep(600)
        }
    }
}
