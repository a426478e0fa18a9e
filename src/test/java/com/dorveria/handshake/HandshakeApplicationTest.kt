/*
 * Robolectric test that starting the process runs the application's set-up: the Application is
 * HandshakeApplication, ContextHolder holds that same instance, the channel is "official" and the
 * image loader is initialised.
 */
package com.dorveria.handshake

import androidx.test.core.app.ApplicationProvider
import com.dorveria.handshake.common.json.ChannelHolder
import com.dorveria.handshake.common.json.ContextHolder
import com.nostra13.universalimageloader.core.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HandshakeApplicationTest {

    @Test
    fun processStartRunsTheInitialisers() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is HandshakeApplication)
        // assertSame, not assertEquals: the holder must keep the very instance the runner created.
        assertSame(app, ContextHolder.getApplicationContext())
        assertEquals("official", ChannelHolder.getChannel())
        assertTrue(ImageLoader.getInstance().isInited)
    }
}
