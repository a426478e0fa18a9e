package com.dorveria.handshake.feature.debug.view.fragment

import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job "debug panel": the environment radio buttons switch the API environment.
 */
@RunWith(RobolectricTestRunner::class)
class DevelopHelperFragmentTest {

    @Test
    fun environmentButtonsSwitchTheApiEnvironment() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val panel = DevelopHelperFragment.FACTORY.create()
            panel.open()
            settle { panel.isResumed }
            panel.requireView().findViewById<View>(R.id.radio_btn_develop_helper_test_b).performClick()
            assertEquals("test-2", AuthConfig.getAuthValue())
            panel.requireView().findViewById<View>(R.id.radio_btn_develop_helper_api).performClick()
            assertEquals("apis-fd", AuthConfig.getAuthValue())
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
