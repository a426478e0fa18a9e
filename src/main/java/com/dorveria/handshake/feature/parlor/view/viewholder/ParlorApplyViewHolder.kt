/*
 * Binds a ParlorDetail2 record to a row. The row shows the title, a formatted start date and time,
 * the admin account's round avatar and name, and a nested list of the record's questions. A tap
 * opens MaskedBallGroupDetailFragment for the group name under the section id "parlor_pending" and
 * records a click event with SensorsTracker. The image options are built once per holder. Every
 * call to updateView rebuilds the texts, the nested adapter and the click listener.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ParlorDetail2
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.parlor.adapter.TextListAdapter
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.HashMap
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class ParlorApplyViewHolder(
    itemView: View,
    private val saAppViewScreenHelper: SensorsEventParams
) : BaseViewHolder(itemView) {

    private val titleText: TextView? = findView(R.id.titleText) as TextView?
    private val subtitleText: TextView? = findView(R.id.subtitleText) as TextView?
    private val recyclerView: RecyclerView? = findView(R.id.recyclerView) as RecyclerView?
    private val avatar: ImageView? = findView(R.id.avatar) as ImageView?
    private val nameText: TextView? = findView(R.id.nameText) as TextView?
    private val imageOptions: DisplayImageOptions

    init {
        val builder = DisplayImageOptions.Builder()
        builder.displayer(
            RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.message_list_page_avatar_radius) / 2)
        )
        builder.showImageOnLoading(R.drawable.common_default_photo)
        builder.showImageForEmptyUri(R.drawable.common_default_photo)
        builder.showImageOnFail(R.drawable.common_default_photo)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()
        recyclerView?.setHasFixedSize(false)
    }

    @SuppressLint("")
    fun updateView(detail: ParlorDetail2?) {
        titleText?.text = detail?.name
        // A missing start date becomes an empty string before parsing. The parse result can still
        // be null, so each field below is read with a safe call.
        val dateStarted = detail?.dateStarted ?: ""
        val chatDateInfo = ChatDateFormatter.parseChatDateInfo(dateStarted)
        // The day part prefers monthDayAlias and falls back to monthDay. For example, with the
        // alias null, monthDay "05-12" and hourMinute "09:30", the text is "05-12 09:30". A null
        // parse result leaves just a single space.
        subtitleText?.text =
            (chatDateInfo?.monthDayAlias ?: chatDateInfo?.monthDay ?: "") + " " + (chatDateInfo?.hourMinute ?: "")

        val account = detail?.adminAccount
        if (avatar != null) {
            ImageLoader.getInstance().displayImage(
                account?.avatarUrl,
                avatar,
                imageOptions
            )
        }
        nameText?.text = account?.name

        // A new TextListAdapter is created on every bind from the record's question list, which
        // may be null, with the fixed arguments 2 and "".
        recyclerView?.adapter =
            TextListAdapter(detail?.questions, 2, "")

        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                val groupName = detail?.name
                // The group detail opens only when the record has a non-empty name.
                if (!groupName.isNullOrEmpty()) {
                    MaskedBallGroupDetailFragment.newInstance(
                        groupName,
                        sectionId = "parlor_pending"
                    ).postShowEvent()
                }
                // The click event is tracked on every tap, even when no screen opens because the
                // name is empty. Its element_content is always an empty string.
                val viewScreenHelper = saAppViewScreenHelper
                val clickEvent = HashMap<String, Any?>()
                clickEvent["element_content"] = ""
                SensorsTracker.trackClick(viewScreenHelper, clickEvent)
            }
        })
    }
}
