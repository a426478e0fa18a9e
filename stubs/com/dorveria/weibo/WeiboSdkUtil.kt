// Stands in for the app's Weibo SDK set-up over the Sina Weibo SDK, which is not served by Maven and
// needs the Weibo app: it only records that the app asked for it.
package com.dorveria.weibo

import android.app.Activity

object WeiboSdkUtil {

    var isInitialized = false
        private set

    fun initialize(activity: Activity) {
        isInitialized = true
    }
}
