package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventH
import com.dorveria.handshake.model5.TestItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.init(context)
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_for_you_layout, FrameLayout(context), false)
        RecommendForYouThreeViewsItemViewHolder(itemView).updateView(TestItem(), false)
        var opens = 0
        val sub = RxBus.observe(PlaceholderEventH::class.java).subscribe { opens++ }
        try {
            Thread.sleep(600) // clicks within 500 ms of another test's click are dropped
            itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, opens)

            PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
            PrefsStore.putString("account", "{\"uid\":\"u1\"}")
            UserSession.load()
            Thread.sleep(600)
            itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, opens)
        } finally {
            sub.unsubscribe()
            UserSession.logout()
            Thread.sleep(600)
        }
    }
}
