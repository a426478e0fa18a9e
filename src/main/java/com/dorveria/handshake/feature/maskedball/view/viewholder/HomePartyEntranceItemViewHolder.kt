/*
 * Renders one home party entrance card from a HomePartyItem and handles taps on it. bind fills
 * texts, icon, label and badge through updateViews, loads the banner from a drawable resource,
 * then installs a click handler. That handler may persist a preference flag, reports the title to
 * analytics and posts the item's type on the event bus. The "has_shown_character_test" preference
 * is state shared between the click handler and the hint logic, so a tap can change what the same
 * card shows without a rebind.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPreferencesHelper
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.HomePartyItem
import com.dorveria.handshake.feature.maskedball.model.event.TextViewHolder as ListenTextEvent
import com.dorveria.handshake.feature.maskedball.model.event.ValueHolderEvent as PartyEntranceClickEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.HashMap

class HomePartyEntranceItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val titleView = findViewById<TextView>(R.id.title)
    private val hintView = findViewById<TextView>(R.id.hint)
    private val lableView = findViewById<TextView>(R.id.label)
    private val descView = findViewById<TextView>(R.id.desc)
    private val iconView = findViewById<ImageView>(R.id.icon)
    private val labelView = findViewById<ImageView>(R.id.iv_label)
    private val actionTextView = findViewById<TextView>(R.id.action_text)
    private val labelBadge = findViewById<ImageView>(R.id.badge)
    private val bannerView = findViewById<ImageView>(R.id.banner)
    private val imageOptions: DisplayImageOptions

    init {
        imageOptions = ImageOptionsFactory.createRoundedOptions(ScreenUtils.dp2px(9.6f), roundingDefault = false)
    }

    fun bind(item: HomePartyItem?) {
        updateViews(item)

        val imageUri = "drawable://" + item?.imageResId
        ImageLoader.getInstance().displayImage(imageUri, bannerView, imageOptions)
        itemView.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(viewId: Int, view: View?) {
                // Only a logged-in tap on a "character_test" item stores the flag and reruns the
                // hint logic with the item's isRead; analytics and the click event below run for
                // every tap.
                if (FeatureSwitch.isLoggedIn()){
                    item?.let {
                        if (it.type == "character_test"){
                            SharedPreferencesHelper.putBoolean("has_shown_character_test", true)
                            updateTestVisibility(it.type, it.isRead)
                        }
                    }
                }
                reportContent(item?.title)
                EventBusHelper.post(PartyEntranceClickEvent(item?.type))
            }

        })
    }

    /**
     * The event is named "首页"; only the title "旁听频道" is rewritten to "旁听", and every other title,
     * null included, is sent unchanged as element_content.
     */
    private fun reportContent(content: String?) {
        AnalyticsTracker.track("首页", HashMap<String, Any?>().apply {
            put("element_content", when (content) {
                "旁听频道" -> "旁听"
                else -> content
            })
        })
    }

    private fun hasShownCharacterTest(): Boolean =
        SharedPreferencesHelper.getBoolean("has_shown_character_test", false)

    /**
     * A null item leaves every view as the previous bind left it.
     */
    private fun updateViews(item: HomePartyItem?) {
        item?.let {
            titleView?.text = it.title
            actionTextView?.text = it.actionText
            iconView?.setImageResource(it.iconResId)

            descView?.apply {
                text = it.desc
                setTextColor(ResourceUtils.getColor(itemView.context, it.descColorResId))
            }

            if (it.type == "listen") {
                // Hands the action text view itself to bus subscribers when the type is "listen".
                EventBusHelper.post(ListenTextEvent(actionTextView))
            }

            labelView?.visibility = if (it.showLabel) View.VISIBLE else View.GONE
            updateTestVisibility(it.type, it.isRead)
            updateFreshBadge(it.type, it.actionText)
        }
    }

    /**
     * Hints can show only for a logged-in "character_test" item; any other type, or a logged-out
     * user, hides both hint views.
     */
    private fun updateTestVisibility(type : String?, markAsRead : Boolean) {
        if (type == "character_test"){
            if (FeatureSwitch.isLoggedIn()){
                updateHintVisibility(markAsRead)
            }else{
                hideHints()
            }
        }else{
            hideHints()
        }

    }

    /**
     * hintView ends up GONE on every path; lableView shows only when the item is unread and the
     * flag is set. For example, isRead false with the flag still false hides it, and after the
     * first logged-in tap stores the flag, the same call shows it.
     */
    private fun updateHintVisibility(markAsRead: Boolean){
        if (markAsRead){
            hideHints()
        }else{
            hintView?.visibility = View.GONE
            lableView?.visibility = if (hasShownCharacterTest()) View.VISIBLE else View.GONE
        }
    }

    private fun hideHints(){
        hintView?.visibility = View.GONE
        lableView?.visibility = View.GONE
    }

    /**
     * Receives actionText as title: the badge shows only for "fresh_village" when that text is
     * non-null and not "已打烊", so a null actionText hides it.
     */
    private fun updateFreshBadge(type: String?, title: String?) {
        if (type == "fresh_village" && title != null && title != "已打烊") {
            labelBadge?.visibility = View.VISIBLE
        } else {
            labelBadge?.visibility = View.GONE
        }
    }

}
