/*
 * Binds the fixed three-views test row: static title and status text, a tested-count label from
 * TestItem, and a bundled banner as cover. A click first passes through UserSession.requireLogin;
 * only when it returns true is the click tracked for the home page and ThreeViewsTestClickEvent
 * posted on RxBus.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventH as ThreeViewsTestClickEvent
import com.dorveria.handshake.model5.TestItem
import com.nostra13.universalimageloader.core.ImageLoader

class RecommendForYouThreeViewsItemViewHolder(itemView: View):
        BaseViewHolder(itemView) {
    private val imageOptions = BitmapUtils.buildOptions(
            DisplayUtils.dpToPx(4.8f),
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_three_view_banner),
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_three_view_banner)
            )

    private val imageViewCover: ImageView = findViewById(R.id.image_view_cover)
    private val textViewTitle: TextView? = findViewById(R.id.text_view_title) // 标题
    private val textViewTestCount: TextView? = findViewById(R.id.textViewTestCount)
    private val textViewStatus: TextView? = findViewById(R.id.text_view_status)
    private val viewDivider: View? = findViewById(R.id.view_divider)

    fun updateView(testItem: TestItem?, isHideDivider: Boolean?) {
        // Null counts as false, so the divider stays visible unless hiding is asked for
        // explicitly.
        viewDivider?.visibility = if (isHideDivider == true) View.INVISIBLE else View.VISIBLE
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                if (UserSession.requireLogin()) {
                    trackClick("三观测试", "为你推荐")
                    RxBus.post(ThreeViewsTestClickEvent())
                }
            }
        })
        textViewTitle?.text = "三观测试"
        // A tested count of 120 yields "120人测过"; a null item or count sets an empty string, so a
        // recycled row shows no old count.
        textViewTestCount?.text = testItem?.testedCount?.let { "${it}人测过" } ?: ""
        textViewStatus?.text = "随时开始"

        // 设置封面
        ImageLoader.getInstance().displayImage("drawable://${R.drawable.ic_three_view_banner}",
                imageViewCover, imageOptions)
    }
    /**
     * Builds the property map passed to SensorsTracker.trackPageClick, holding the element text
     * and its type under two fixed keys, and reports it for the home page.
     */
    private fun trackClick(elementContent: String, elementType: String){
        val elementMap: MutableMap<String, Any?> = HashMap()
        elementMap["element_content"] = elementContent
        elementMap["element_type"] = elementType
        SensorsTracker.trackPageClick("首页", elementMap)
    }
}
