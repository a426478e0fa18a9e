/*
 * Lets a browser screen expose its URL, title, refresh and image views, each possibly null, plus a
 * script hook that does nothing unless overridden.
 */
package com.dorveria.handshake.feature.browser.controller

import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

interface BrowserView {

    fun getUrlView(): TextView?

    fun getTitleView(): TextView?

    fun getRefreshLayout(): SwipeRefreshLayout?

    fun getImageView(): ImageView?

    fun executeScript(script: String?, vararg args: String) {
        // Do nothing by default
    }
}
