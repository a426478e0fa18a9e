// Stands in for the app's Weibo share client over the Sina Weibo SDK, which is not served by Maven
// and needs the Weibo app. No share can reach Weibo here, so a result handed back reports failure.
package com.dorveria.weibo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.sina.weibo.sdk.share.WbShareCallback

class WeiboClient(activity: Activity) {

    private var sharing = false

    fun shareImage(text: String?, bitmap: Bitmap?) {
        sharing = true
    }

    fun shareImageRes(text: String?, resId: Int) {
        sharing = true
    }

    fun shareMedia(media: Any?) {
        sharing = true
    }

    fun handleShareResult(intent: Intent?, callback: WbShareCallback) {
        if (!sharing) return
        sharing = false
        callback.onWbShareFail()
    }
}
