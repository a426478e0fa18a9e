package com.dorveria.handshake.activity

import com.dorveria.handshake.feature.login.view.fragment.PrivacyPolicyFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Job 2 and 3 (start): the launcher activity hosts the bottom-tab shell and, on a first start,
 * the start flow puts the privacy policy in front of it.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun firstStartShowsTheTabShellAndThePrivacyPolicy() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.executePendingTransactions()

        assertTrue(activity.secondaryFragment is HomeTabFragment)
        assertTrue(activity.mainFragment is PrivacyPolicyFragment)
        controller.pause().stop().destroy()
    }
}
