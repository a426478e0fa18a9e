package com.dorveria.handshake.feature.weibo

import android.graphics.Bitmap

/** What a Weibo share carries besides its text; WeiboHelper picks the share call by subclass. */
sealed class ShareParams

class ImageResourceParams(val resId: Int) : ShareParams()

class ImageDataParams(val bitmap: Bitmap?) : ShareParams()

class ImageUrlParams(val url: String) : ShareParams()

class MediaParams(val media: Any?) : ShareParams()
