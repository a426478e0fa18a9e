/*
 * Fills one room card in a visitor list: the special guest's avatar, age, badge and location, and
 * the host's cover and nickname. Tapping the card posts RoomParams on RxBus. The payload is the
 * roomId and adminId kept by the latest bindData. The cover's rounding depends on the view's
 * measured width. A layout listener rebuilds the cover options in imageOptions, and bindData reads
 * them when it loads the cover.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.RoomParams
import com.dorveria.handshake.feature.visitor.model.VisitorInfo
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * pageId is fixed when the holder is built and is posted with every click, not updated by
 * bindData.
 */
internal class ListenChannelBlindDateRoomViewHolder(itemView: View, private val pageId: Int) : BaseViewHolder(itemView) {

    private val avatarView = itemView.findViewById<ImageView>(R.id.avatarView)
    /**
     * The corner value is half of 7dp converted to pixels, and it is fixed for the holder's
     * lifetime.
     */
    private val avatarOptions = BitmapUtils.buildOptions(
        DisplayUtils.dpToPx(7F) / 2
    )
    /**
     * This stays null until coverView reports its first layout change. After that, every layout
     * change replaces it.
     */
    private var imageOptions: DisplayImageOptions? = null

    private val coverView = itemView.findViewById<ImageView>(R.id.imageView)
    private val titleView = itemView.findViewById<TextView>(R.id.titleView)
    private val countView = itemView.findViewById<TextView>(R.id.countView)
    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitleView)

    init {
        // Each layout pass rebuilds the options from the current width. For example, a 200px wide
        // cover gets a value of 100, so a resized view gets matching rounding.
        coverView?.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            imageOptions = BitmapUtils.buildOptions(
                v.width / 2,
                defaultFigure = itemView.context.getDrawable(R.drawable.defualt_avatar)
            )
        }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Until bindData stores a non-null roomId, a tap posts nothing.
                targetId?.let {
                    RxBus.post(
                        RoomParams(
                            pageId,
                            it,
                            saFrom = targetName
                        )
                    )
                }
            }
        })
    }

    /**
     * targetId and targetName are written only by bindData and read by the click listener, so a
     * tap always uses the most recent bind.
     */
    private var targetId: String? = null
    private var targetName: String? = null
    /**
     * This is stored for readers outside the holder and changed only through bindData.
     */
    var rank: Int? = null
        private set

    fun bindData(
        visitorInfo: VisitorInfo?,
        rank: Int?
    ) {
        this.targetId = visitorInfo?.roomId
        this.targetName = visitorInfo?.adminId
        this.rank = rank
        val specialGuest = visitorInfo?.specialGuestsInfo

        ImageLoader.getInstance().displayImage(specialGuest?.photo, avatarView, avatarOptions)

        val host = visitorInfo?.adminInfo

        // The cover options depend on the view's width, so wait for layout if they are not built yet
        if (imageOptions != null) {
            loadCover(host?.avatar)
        } else {
            // The posted block reads imageOptions when it runs, not when it is posted. It can
            // therefore use options that the layout listener built in the meantime.
            coverView?.post {
                loadCover(host?.avatar)
            }
        }

        titleView?.text = host?.nickname
        countView?.apply {
            // With no guest, resource 0 is passed, which removes any start drawable left from an
            // earlier bind.
            val drawableRes = specialGuest?.let {
                it.getBadgeIcon()
            } ?: 0
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawableRes, 0, 0, 0
            )
            text = specialGuest?.curAge?.toString()
        }
        // This reads the same guest info as specialGuest, so a missing guest clears the location
        // text.
        subtitleView?.text = visitorInfo?.specialGuestsInfo?.let {
            it.getLocationText()
        }
    }

    private fun loadCover(imageUrl: String?) {
        ImageLoader.getInstance().displayImage(
            imageUrl, coverView, imageOptions
        )
    }
}
