/*
 * Checks which intents `Jump2PageHelper.isHomepageLink` accepts: only a VIEW intent whose link has
 * the app's scheme, host jump2page and type homepage.
 */
package com.dorveria.handshake.deeplink

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A "jump2page" link of type homepage is recognised as the homepage deep link. */
@RunWith(RobolectricTestRunner::class)
class Jump2PageHelperTest {
    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @Test
    fun onlyAViewOfTheHomepageJumpLinkCounts() {
        // Extra query parameters beside type do not stop a match; the next cases each change one
        // thing: the type, the host, the scheme, the action, or a null intent.
        assertTrue(Jump2PageHelper.isHomepageLink(view("dizhuaapp://jump2page?type=homepage&from_category=x")))
        assertFalse(Jump2PageHelper.isHomepageLink(view("dizhuaapp://jump2page?type=journallist")))
        assertFalse(Jump2PageHelper.isHomepageLink(view("dizhuaapp://other?type=homepage")))
        assertFalse(Jump2PageHelper.isHomepageLink(view("https://jump2page?type=homepage")))
        assertFalse(Jump2PageHelper.isHomepageLink(Intent(Intent.ACTION_MAIN, Uri.parse("dizhuaapp://jump2page?type=homepage"))))
        assertFalse(Jump2PageHelper.isHomepageLink(null))
    }
}
