/*
 * Binds a PartInfo's title and avatar. The title goes to the text view, and Universal Image Loader
 * loads the avatar URL into the image view using default options built lazily, once per holder.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model5.PartInfo

class TitleIconHolder(itemView: View) : BaseViewHolder(itemView) {
    /// 标题
    private var titleView: TextView = findViewById(R.id.tv_title)

    /// 头像
    private var iconView: ImageView = findViewById(R.id.iv_icon)

    // 默认Option
    private val imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions by lazy {
        BitmapUtils.defaultOptions()
    }

    /**
     * 绑定
     */
    fun bindTitleIcon(testTitle: PartInfo?) {
        titleView.text = testTitle?.title
        // A null testTitle clears the title and passes a null avatar to the loader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(testTitle?.avatar, iconView, imageOptions)
    }
}
