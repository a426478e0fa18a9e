/*
 * A browser screen for login-related pages with the close button hidden; newInstance puts the page
 * address under the url argument key.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

class LoginRelatedBrowserFragment : BrowserFragment() {

  override fun shouldShowCloseButton(): Boolean = false

  companion object Factory {

    /**
     * factory and FACTORY both return the companion itself.
     */
    val factory: Factory get() = this

    val FACTORY: Factory get() = this

    fun newInstance(url: String): LoginRelatedBrowserFragment {
      val fragment = LoginRelatedBrowserFragment()
      val bundle = Bundle(1)
      bundle.putString("url", url)
      fragment.arguments = bundle
      return fragment
    }
  }
}
