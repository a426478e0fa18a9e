package com.dorveria.handshake.feature.weibo

import android.content.Intent
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job "share to Weibo": the main screen sets the Weibo helper up, so a share goes to the Weibo
 * client and the result the client hands back (failure here: there is no Weibo SDK) is posted for
 * the share's type.
 */
@RunWith(RobolectricTestRunner::class)
class WeiboHelperTest {

    @Test
    fun shareFromTheMainScreenReportsItsResult() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val results = mutableListOf<ShareRecord>()
        val sub = RxBus.observe(ShareRecord::class.java).subscribe { results += it }
        try {
            WeiboHelper.shareText("hello", 3)
            WeiboHelper.handleIntent(Intent()) // the share's result comes back to the activity
            settle { results.isNotEmpty() }
            assertEquals(listOf(Triple(3, "sina_weibo", 2)), results.map { Triple(it.type, it.platform, it.result) })
        } finally {
            sub.unsubscribe()
            controller.pause().stop().destroy()
        }
    }
}
