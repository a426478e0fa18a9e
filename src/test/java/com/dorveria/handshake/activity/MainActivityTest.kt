package com.dorveria.handshake.activity

import android.content.Intent
import com.dorveria.handshake.feature.login.view.fragment.PrivacyPolicyFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Job 2 and 3 (start): the launcher activity hosts the bottom-tab shell and, on a first start,
 * the start flow puts the privacy policy in front of it; a launch intent's extras are handed on.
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

    @Test
    fun aLaunchIntentWithUpdateInfoOpensTheUpdateDialog() {
        // Forced, so closing it leaves no sticky "dismissed" marker behind for later tests.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("update-info", """{"version":999,"version_name":"9.9.9","force_update":true}""")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().supportFragmentManager.fragments.any { it is UpdateAppDialogFragment })
        controller.pause().stop().destroy()
    }
}
