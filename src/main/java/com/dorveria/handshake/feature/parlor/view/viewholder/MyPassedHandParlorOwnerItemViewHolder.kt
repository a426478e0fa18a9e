/*
 * Binds one greeting record to a list row: it loads a round avatar, fills the name, subtitle and
 * display-name tag, and chooses which action area to show from the record's status string. Taps on
 * the pending or unhandled area post a ParlorActionRequest on RxBus with the page id and the
 * profile's user id. A tap on the whole row opens a profile page in a BrowserFragment. The image
 * options are built once per holder in init. updateView resets texts, visibilities and listeners,
 * so it has to run on every bind.
 */
package com.dorveria.handshake.feature.parlor.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.parlor.request.ParlorActionRequest
import com.dorveria.handshake.chat.listener.UserNameFormatter
import com.dorveria.handshake.square.model.ActivityUrls
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class MyPassedHandParlorOwnerItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Each view is looked up once and cast with a nullable cast, so a layout that lacks an id
     * leaves the field null; every later use is safe-called.
     */
    private val avatar: ImageView? = findView(R.id.userAvatar) as ImageView?
    private val nameText: TextView? = findView(R.id.userNameText) as TextView?
    private val subtitleText: TextView? = findView(R.id.userSubtitleText) as TextView?
    private val contentLayout: ConstraintLayout? = findView(R.id.contentLayout) as ConstraintLayout?
    private val statusIcon: ImageView? = findView(R.id.statusIcon) as ImageView?
    private val tagText: TextView? = findView(R.id.tagText) as TextView?
    private val unhandledLayout: ConstraintLayout? = findView(R.id.unhandledLayout) as ConstraintLayout?
    private val remarkText: TextView? = findView(R.id.remarkText) as TextView?
    private val pendingLayout: ConstraintLayout? = findView(R.id.pendingLayout) as ConstraintLayout?
    private val messageText: TextView? = findView(R.id.messageText) as TextView?
    private val divider: View? = findView(R.id.divider)
    private val agreedIcon: ImageView? = findView(R.id.agreedIcon) as ImageView?

    private val imageOptions: DisplayImageOptions

    init {
        val builder = DisplayImageOptions.Builder()
        // The corner radius is half the avatar size dimension, so a square avatar draws as a
        // circle; for example, a 48px size gives a 24px radius.
        builder.displayer(
            RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.greet_avatar_size) / 2)
        )
        // One placeholder covers loading, a null or empty URL, and a failed load.
        builder.showImageOnLoading(R.drawable.common_default_photo)
        builder.showImageForEmptyUri(R.drawable.common_default_photo)
        builder.showImageOnFail(R.drawable.common_default_photo)
        // Decoded images are kept in both the memory cache and the disk cache, and EXIF data is
        // honoured so rotated photos show upright.
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        imageOptions = builder.build()
    }

    /**
     * pageId may be null and is passed unchanged into the requests. A null item returns before any
     * view is touched, so the row keeps what its previous binding showed.
     */
    fun updateView(pageId: Int?, data: GreetItem?, showDivider: Boolean) {
        if (data == null) return

        ImageLoader.getInstance().displayImage(
            data.userProfile?.avatarUrl,
            avatar,
            imageOptions
        )

        nameText?.text = data.userProfile?.name
        setSubtitle(data.userProfile.subtitle)
        bindUserInfo(data)
        // The remark and message texts are blanked on each bind, so a recycled row does not carry
        // over text from another item.
        clearTexts()
        updateActionButtons(data.status)

        divider?.visibility = if (showDivider) View.VISIBLE else View.GONE

        // The pending area uses the longer ParlorActionRequest constructor, adding the record's
        // origin and false. The unhandled area below passes only the page id, an empty string and
        // the user id.
        pendingLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(
                    ParlorActionRequest(
                        pageId,
                        "",
                        data.userProfile.userId,
                        data.origin,
                        false
                    )
                )
            }
        })

        unhandledLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                val userId = data.userProfile.userId
                RxBus.post(ParlorActionRequest(pageId, "", userId))
            }
        })

        // The row click builds the profile URL from toUserId, not from userProfile.userId, which
        // the action requests use.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                val userId = getToUserId(data)
                val profileUrl = ActivityUrls.profileUrl(userId)
                BrowserFragment.newInstance(profileUrl).postShowEvent()
            }
        })
    }

    /**
     * The whole content block is hidden only when relationType is 2 and the display name is null
     * or blank. With relationType 2 and a name "", the block is GONE. With relationType 0 and a
     * name "", the block shows the icon but hides the tag. UserNameFormatter.getDisplayName runs
     * up to three times per bind.
     */
    private fun bindUserInfo(item: GreetItem) {
        if (item.userProfile?.relationType == 2 &&
            item.userProfile?.let { UserNameFormatter.getDisplayName(it) }.isNullOrBlank()
        ) {
            contentLayout?.visibility = View.GONE
            return
        }
        contentLayout?.visibility = View.VISIBLE
        setStatusIcon(item.userProfile?.relationType)

        tagText?.text = item.userProfile?.let { UserNameFormatter.getDisplayName(it) }
        tagText?.visibility =
            if (item.userProfile?.let { UserNameFormatter.getDisplayName(it) }?.isNotBlank() == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun clearTexts() {
        remarkText?.text = ""
        messageText?.text = ""
    }

    private fun getToUserId(greet: GreetItem): String {
        return greet.toUserId
    }

    /**
     * For a null subtitle, the concatenation sets the text "null", but the view is GONE in that
     * case.
     */
    private fun setSubtitle(subtitle: String?) {
        subtitleText?.visibility =
            if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        subtitleText?.text = "" + subtitle
    }

    /**
     * The status must match "unhandled" or "agree" exactly. Any other value, such as "refuse" or a
     * different letter case, falls to the last branch and shows the pending area.
     */
    private fun updateActionButtons(status: String) {
        if (status == "unhandled") {
            unhandledLayout?.visibility = View.VISIBLE
            pendingLayout?.visibility = View.GONE
            agreedIcon?.visibility = View.GONE
        } else if (status == "agree") {
            unhandledLayout?.visibility = View.GONE
            pendingLayout?.visibility = View.GONE
            agreedIcon?.visibility = View.VISIBLE
        } else {
            unhandledLayout?.visibility = View.GONE
            pendingLayout?.visibility = View.VISIBLE
            agreedIcon?.visibility = View.GONE
        }
    }

    private fun setStatusIcon(relationType: Int?) {
        // relationType 0 shows the male icon and background, and 1 shows the female ones. Any
        // other value, including null, leaves the icon GONE.
        if (relationType == 0) {
            statusIcon?.visibility = View.VISIBLE
            statusIcon?.setImageResource(R.drawable.ic_male)
            statusIcon?.setBackgroundResource(R.drawable.chat_homepage_search_header_male_text_background)
        } else if (relationType == 1) {
            statusIcon?.visibility = View.VISIBLE
            statusIcon?.setImageResource(R.drawable.ic_female)
            statusIcon?.setBackgroundResource(R.drawable.chat_homepage_search_header_female_text_background)
        } else {
            statusIcon?.visibility = View.GONE
        }
        if (relationType == 0) {
            statusIcon?.setImageResource(R.drawable.ic_male)
            statusIcon?.setBackgroundResource(R.drawable.chat_homepage_search_header_male_text_background)
        } else {
            statusIcon?.setImageResource(R.drawable.ic_female)
            statusIcon?.setBackgroundResource(R.drawable.chat_homepage_search_header_female_text_background)
        }
    }
}
