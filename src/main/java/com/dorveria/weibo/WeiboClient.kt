package com.dorveria.weibo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.sina.weibo.sdk.share.WbShareCallback

/**
 * The app's Weibo share client. The Sina Weibo SDK it would hand shares to is not in this build
 * (Maven doesn't serve it and it needs the Weibo app), so a share never reaches Weibo and the
 * result handed back reports failure.
 */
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
