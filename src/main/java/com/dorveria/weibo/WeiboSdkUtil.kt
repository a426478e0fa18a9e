package com.dorveria.weibo

import android.app.Activity

/**
 * The app's Weibo SDK set-up. Without the Sina Weibo SDK in this build it only records that the app
 * asked for it.
 */
object WeiboSdkUtil {

    var isInitialized = false
        private set

    fun initialize(activity: Activity) {
        isInitialized = true
    }
}
