/*
 * Binds one greet row, either as a greet the user sent (fromType "me") or as one from someone else
 * (any other fromType). updateView is the only entry point. It loads the avatar, then runs helpers
 * that set the match rate, the level and name block, the follow labels, and which of the accept or
 * follow containers is visible, based on fromType and the greet status. It then sets new click
 * listeners on each bind, so they capture the current greet. These post ActionRequest or
 * StatusRequest events on RxBus, or open a profile page in a BrowserFragment.
 */
package com.dorveria.handshake.feature.myfriend.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.chat.listener.UserNameFormatter
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.friend.model.request.ActionRequest
import com.dorveria.handshake.friend.model.request.StatusRequest

class MineOrOthersGreetItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val avatarImage = findView<ImageView>(R.id.avatar_image)
    private val nameText = findView<TextView>(R.id.name_text)
    private val matchText = findView<TextView>(R.id.match_text)
    private val greetContainer = findView<ConstraintLayout>(R.id.greet_container)
    private val levelIcon = findView<ImageView>(R.id.level_icon)
    private val statusText = findView<TextView>(R.id.status_text)
    private val coffeeContainer = findView<ConstraintLayout>(R.id.coffee_container)
    private val coffeeText = findView<TextView>(R.id.coffee_text)
    private val acceptContainer = findView<ConstraintLayout>(R.id.accept_container)
    private val followedText = findView<TextView>(R.id.followed_text)
    private val followContainer = findView<ConstraintLayout>(R.id.follow_container)
    private val followText = findView<TextView>(R.id.follow_text)
    private val divider = findView<View>(R.id.divider)

    /**
     * Built once per holder and reused for every bind; the size is half the squarePadding
     * dimension (for example 32px gives 16px), and the default avatar drawable is passed along
     * with it.
     */
    private val imageOptions: DisplayImageOptions

    init {
        val imageSize = itemView.resources
                .getDimensionPixelOffset(R.dimen.squarePadding) / 2
        imageOptions = BitmapUtils.buildOptions(
                imageSize,
                ContextCompat.getDrawable(itemView.context, R.drawable.avatar_default)
        )
    }

    fun updateView(fromType: String, greet: GreetItem?, showDivider: Boolean) {
        // A null item leaves the row showing whatever the previous bind set.
        if (null == greet) {
            return
        }

        ImageLoader.getInstance().displayImage(greet.userProfile?.avatarUrl, avatarImage, imageOptions)
        nameText?.text = greet.userProfile?.name
        bindMatchRate(greet.userProfile?.matchRate)
        bindShopInfo(fromType, greet)
        bindFollowState(fromType)
        bindActionContainers(fromType, greet.status)

        divider?.visibility = if (showDivider) View.VISIBLE else View.GONE

        // For "me" the follow container posts a "show_hand" ActionRequest carrying the greet
        // origin and false; for every other fromType it posts an "accept" StatusRequest.
        // userProfile is forced non-null only when the click happens.
        followContainer?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View) {
                if(fromType == "me") {
                    RxBus.post(ActionRequest("show_hand", greet.userProfile!!.userId, greet.origin, false))
                } else {
                    RxBus.post(StatusRequest("accept", greet.userProfile!!.userId))
                }
            }
        })

        // Only "me" rows react here, by posting "recall"; for other fromType values the click does
        // nothing.
        acceptContainer?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View) {
                if(fromType == "me") {
                    RxBus.post(ActionRequest("recall", greet.userProfile!!.userId))
                }
            }
        })

        // The row click resolves the target user ID from fromType and builds a profile URL from
        // it.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View) {
                val url = ActivityUrls.profileUrl(resolveTargetUserId(fromType, greet))
                BrowserFragment.newInstance(url).postShowEvent()
            }
        })
    }

    /**
     * "me" targets toUserId and other types target fromUserId; whichever is chosen is forced
     * non-null and throws if it is missing.
     */
    private fun resolveTargetUserId(fromType: String, greet: GreetItem): String {
        return if (fromType == "me") {
            greet.toUserId!!
        } else {
            greet.fromUserId!!
        }
    }

    private fun bindFollowState(fromType: String) {
        if(fromType == "me") {
            followedText?.text = "已关注"
            followText?.text = "关注"
        } else {
            followedText?.text = "已关注"
            followText?.text = "关注"
        }
    }

    /**
     * Hidden when matchRate is null or empty, but the text is still set, so a hidden view can hold
     * the prefix followed by "null".
     */
    private fun bindMatchRate(matchRate: String?) {
        matchText?.visibility = if (matchRate.isNullOrEmpty()) View.GONE else View.VISIBLE
        matchText?.text = "匹配度 $matchRate"
    }

    /**
     * Levels 0 and 1 show the icon with their own image and background pair; level 2, any other
     * value and null hide it.
     */
    private fun bindLevelIcon(level: Int?) {
        when (level) {
            0 -> {
                levelIcon?.apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.profile_simple_user_level_0)
                    setBackgroundResource(R.drawable.profile_simple_user_level_background_0)
                }
            }
            1 -> {
                levelIcon?.apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.profile_simple_user_level_1)
                    setBackgroundResource(R.drawable.profile_simple_user_level_background_1)
                }
            }
            2 -> {
                levelIcon?.visibility = View.GONE
            }
            else -> {
                levelIcon?.visibility = View.GONE
            }
        }

        // After the visibility step, level 0 gets the level-0 pair and every other value, null
        // included, gets the level-1 pair, whether or not the icon is visible.
        if (level == 0) {
            levelIcon?.setImageResource(R.drawable.profile_simple_user_level_0)
            levelIcon?.setBackgroundResource(R.drawable.profile_simple_user_level_background_0)
        } else {
            levelIcon?.setImageResource(R.drawable.profile_simple_user_level_1)
            levelIcon?.setBackgroundResource(R.drawable.profile_simple_user_level_background_1)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindShopInfo(fromType: String, item: GreetItem) {
        // The whole block is hidden only when level is 2 and the display name is null or blank.
        // Level 1 with a blank name keeps the block and icon visible but hides statusText.
        if (item.userProfile?.level == 2 && item.userProfile?.let { UserNameFormatter.getDisplayName(it) }
                .isNullOrBlank()
        ) {
            greetContainer?.visibility = View.GONE
        } else {
            greetContainer?.visibility = View.VISIBLE
            bindLevelIcon(item.userProfile?.level)
            statusText?.text = item.userProfile?.let { UserNameFormatter.getDisplayName(it) }
            statusText?.visibility =
                if (item.userProfile?.let { UserNameFormatter.getDisplayName(it) }.isNullOrBlank()
                ) View.GONE else View.VISIBLE
        }

        // The coffee container appears only for "others" rows whose origin is "coffee", while its
        // text is filled for any coffee origin and cleared otherwise.
        if (fromType == "others" && item.origin == "coffee") {
            coffeeContainer?.visibility = View.VISIBLE
        } else {
            coffeeContainer?.visibility = View.GONE
        }

        if (item.origin == "coffee") {
            coffeeText?.text = "街角酒馆"
        } else {
            coffeeText?.text = null
        }
    }

    /**
     * Exactly one of the two containers is visible: "me" with "unhandled" shows accept, and "me"
     * with any other status shows follow. Other fromType values are the mirror image: "unhandled"
     * shows follow and any other status shows accept.
     */
    private fun bindActionContainers(fromType: String, status: String) {
        if (fromType == "me") {
            if (status == "unhandled") {
                acceptContainer?.visibility = View.VISIBLE
                followContainer?.visibility = View.GONE
            } else {
                acceptContainer?.visibility = View.GONE
                followContainer?.visibility = View.VISIBLE
            }

        } else {
            if (status == "unhandled") {
                acceptContainer?.visibility = View.GONE
                followContainer?.visibility = View.VISIBLE
            } else {
                acceptContainer?.visibility = View.VISIBLE
                followContainer?.visibility = View.GONE
            }
        }
    }

}
