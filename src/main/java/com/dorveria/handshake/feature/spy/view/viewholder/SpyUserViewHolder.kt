/*
 * Renders one player slot in a spy game room: the avatar, a nickname cut to five characters, a
 * newbie or level badge, a spinning loading ring, a match label and the vote widgets. bind reads
 * the current values of several SpyViewModel LiveData lists once per call and does not observe
 * them, so the holder must be bound again for any change to show. Most visibility decisions switch
 * on the stage string held in roomIdLiveData, such as "start_vote", "end_vote" or "round_result".
 * A click on the vote button sends a "vote_for" action through SpyWebSocketHelper.
 */
package com.dorveria.handshake.feature.spy.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.SpyWebSocketHelper
import com.dorveria.handshake.feature.spy.model.SpyActionRequest
import com.dorveria.handshake.feature.spy.model.SpyRequestParams
import com.dorveria.handshake.feature.spy.model.SpyUser
import com.dorveria.handshake.feature.spy.model.viewmodel.SpyViewModel
import com.dorveria.handshake.model5.UserDetail
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class SpyUserViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Spinner shown only while the user is highlighted, that is, listed as new or out.
     */
    private val loadingView = findView<ImageView>(R.id.loading_view)

    private val avatarView = findView<ImageView>(R.id.avatar_view)
    private val nicknameView = findView<TextView>(R.id.nickname_view)

    private val statusLayout = findView<ConstraintLayout>(R.id.status_layout)
    private val checkIcon = findView<ImageView>(R.id.check_icon)
    private val countIcon = findView<ImageView>(R.id.count_icon)
    private val countText = findView<TextView>(R.id.count_view)

    private val matchLabel = findView<TextView>(R.id.match_label)

    private val voteButton = findView<TextView>(R.id.vote_button)
    private val voteIcon = findView<ImageView>(R.id.vote_icon)
    private val voteCountText = findView<TextView>(R.id.vote_count_text)
    private val voteResultLayout = findView<ConstraintLayout>(R.id.card_vote_result)
    private val roundResultLayout = findView<ConstraintLayout>(R.id.card_round_result)

    /**
     * 图片加载选项
     */
    private val imageOptions = DisplayImageOptions.Builder().apply {
        // The corner radius is half the spacing_27 dimension. For example, 54 px gives rounded
        // corners of 27 px.
        displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.spacing_27) / 2))
        showImageForEmptyUri(R.mipmap.default_avatar)
        showImageOnFail(R.mipmap.default_avatar)
        cacheInMemory(true)
        cacheOnDisk(true)
    }.build()

    /**
     * Turns the view around its own center, one full turn every five seconds, repeating without
     * end at a constant speed.
     */
    private val loadingAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 5000L
        fillAfter = true
        interpolator = LinearInterpolator()
        repeatMode = Animation.RESTART
        repeatCount = Animation.INFINITE
    }

    /**
     * 更新界面
     *
     * @param spyViewModel SpyViewModel
     * @param spyUser      任务里的用户
     * @param userDetail   用户信息
     */
    fun bind(spyViewModel: SpyViewModel, spyUser: SpyUser?, userDetail: UserDetail?) {
        // Highlighting uses the account id from userDetail, while the vote and match checks below
        // use spyUser.userId.
        val userId = userDetail?.aId
        // 更新样式
        val isHighlight = if (userId.isNullOrEmpty()) {
            false
        } else {
            // A null list counts as not containing the id, so a user is highlighted only when
            // present in the new list or the out list.
            spyViewModel.newUserIdsLiveData.value?.contains(userId) == true
                    || spyViewModel.outUserIdsLiveData.value?.contains(userId) == true
        }
        // 更新 Loading 标志
        updateLoadingIcon(isHighlight)
        // 更新头像和昵称
        updateAvatarAndNickname(spyUser, userDetail, isHighlight)
        // 更新“配对成功”标识
        updateMatchLabel(spyUser, spyViewModel)
        // 更新投票相关
        updateVoteViews(spyViewModel, spyUser)
    }

    /**
     * 更新“配对成功”标识
     */
    private fun updateMatchLabel(spyUser: SpyUser?, spyViewModel: SpyViewModel) {
        matchLabel?.let { view ->
            val roomId = spyViewModel.roomIdLiveData.value
            // The label shows only in the "match_successful" stage, and only for a user whose id
            // is in the prepared list.
            val visible = if (roomId == "match_successful") {
                val userId = spyUser?.userId
                val preparedUserIds = spyViewModel.preparedUserIdsLiveData.value
                if (userId.isNullOrEmpty() || preparedUserIds == null) {
                    false
                } else {
                    preparedUserIds.contains(userId)
                }
            } else {
                false
            }
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * 更新投票相关
     *
     * @param spyViewModel SpyViewModel
     * @param spyUser      任务里的用户
     */
    private fun updateVoteViews(spyViewModel: SpyViewModel, spyUser: SpyUser?) {
        // Each flag below is false when the id is null or empty or when its list has not been set
        // yet.
        val itemUserId = spyUser?.userId
        // The signed-in account's id, used to judge the viewer's own role, not the role of the
        // slot's user.
        val currentUserId = UserSession.instance.account?.uid
        val backUserIds = spyViewModel.backUserIdsLiveData.value
        val itemIsBack = if (itemUserId.isNullOrEmpty() || backUserIds == null) {
            false
        } else {
            backUserIds.contains(itemUserId)
        }
        // Looks up the vote count by user id. A missing id, a missing map or a missing entry all
        // give 0.
        val itemVoteCount = itemUserId?.let { spyViewModel.voteResultLiveData.value?.get(it) } ?: 0
        val currentIsBack = if (currentUserId.isNullOrEmpty() || backUserIds == null) {
            false
        } else {
            backUserIds.contains(currentUserId)
        }
        val candidateUserIds = spyViewModel.candidateIdsLiveData.value
        val itemIsCandidate = if (itemUserId.isNullOrEmpty() || candidateUserIds == null) {
            false
        } else {
            candidateUserIds.contains(itemUserId)
        }
        val currentIsCandidate = if (currentUserId.isNullOrEmpty() || candidateUserIds == null) {
            false
        } else {
            candidateUserIds.contains(currentUserId)
        }
        val frontUserIds = spyViewModel.frontUserIdsLiveData.value
        val itemIsFront = if (itemUserId.isNullOrEmpty() || frontUserIds == null) {
            false
        } else {
            frontUserIds.contains(itemUserId)
        }

        // 投票按钮
        voteButton?.let { view ->
            view.visibility = when (spyViewModel.roomIdLiveData.value) {
                "start_vote" -> {
                    // 投票环节：不是自己、对方不在候选名单、自己不在候选和存活名单时展示
                    if (itemUserId.isNullOrEmpty() || itemUserId == currentUserId || itemIsCandidate || currentIsCandidate || currentIsBack) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                else -> View.GONE
            }
        }
        // A new listener is set on every bind and captures this bind's spyUser and view model, so
        // a recycled holder votes for the user it currently shows.
        voteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // An empty slot has no user id, so the click does nothing.
                val toUserId = spyUser?.userId ?: return
                val actionRequest = SpyActionRequest().apply {
                    action = "vote_for"
                    val requestParams = SpyRequestParams()
                    // The room id is read when the click happens, not when the holder was bound.
                    // It may be null if the room has not loaded.
                    requestParams.roomId = spyViewModel.roomLiveData.value?.id
                    requestParams.toUserId = toUserId
                    data = requestParams
                }
                SpyWebSocketHelper.send(actionRequest)
            }

        })
        // 投票 Icon
        voteIcon?.let { view ->
            view.visibility = when (spyViewModel.roomIdLiveData.value) {
                "end_vote", "start_vote" -> {
                    // 投票及投票结束环节，展示给存活名单里的用户
                    if (itemIsBack) View.VISIBLE else View.GONE
                }
                else -> View.GONE
            }
        }
        // Passes on the flags already computed so the label logic checks the same membership
        // results.
        updateVoteLabels(spyViewModel, itemUserId, itemIsCandidate, currentIsBack, itemVoteCount, itemIsFront)
    }

    /**
     * 票数显示，已经获得的票数
     *
     * @param spyViewModel    SpyViewModel
     * @param itemUserId      当前 Item 的 userId
     * @param itemIsCandidate 当前 Item 是否在候选名单里
     * @param currentIsBack   当前用户是否在存活名单里
     * @param voteCount       获得的票数
     * @param itemIsFront     当前 Item 是否在 front 名单里
     */
    @SuppressLint("SetTextI18n")
    private fun updateVoteLabels(
            spyViewModel: SpyViewModel,
            itemUserId: String?,
            itemIsCandidate: Boolean,
            currentIsBack: Boolean,
            voteCount: Int,
            itemIsFront: Boolean
    ) {
        // 获得的票数
        voteCountText?.let { view ->
            view.visibility = when (spyViewModel.roomIdLiveData.value) {
                // 仅在投票、投票结束以及本轮结果环节展示
                "start_vote" -> {
                    // During voting, the count shows only to a viewer in the back list, and never
                    // on a candidate's slot.
                    if (!itemUserId.isNullOrEmpty() && !itemIsCandidate && currentIsBack) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                "end_vote" -> {
                    if (!itemUserId.isNullOrEmpty() && !itemIsCandidate) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                "round_result" -> {
                    if (!itemUserId.isNullOrEmpty() && !itemIsCandidate) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                else -> View.GONE
            }
        }
        // The text is set even when the view is hidden. For example, a count of 3 becomes "3票".
        voteCountText?.text = "${voteCount}票"
        voteResultLayout?.let { layout ->
            layout.visibility = when (spyViewModel.roomIdLiveData.value) {
                "start_vote", "start_speech", "round_result", "end_vote" -> {
                    // Across the four vote and speech stages, the vote result card replaces the
                    // count on candidate slots.
                    if (itemIsCandidate) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                else -> View.GONE
            }
        }
        roundResultLayout?.let { layout ->
            layout.visibility = when (spyViewModel.roomIdLiveData.value) {
                "round_result" -> {
                    // The round result card appears only in "round_result" and only on slots whose
                    // user is in the front list.
                    if (itemIsFront) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                else -> View.GONE
            }
        }
    }

    /**
     * 更新 Loading 标志
     *
     * @param shouldShowLoading 是否需要展示 Loading
     */
    private fun updateLoadingIcon(shouldShowLoading: Boolean) {
        loadingView?.let { imageView ->
            // 展示 Loading
            if (shouldShowLoading) {
                // 显示 Loading Icon
                if (imageView.visibility == View.INVISIBLE) {
                    imageView.visibility = View.VISIBLE
                    // 开始进行动画
                    imageView.startAnimation(loadingAnimation)
                }
            } else {
                imageView.visibility = View.INVISIBLE
                // Hides the spinner and detaches the animation, which stops the infinite rotation.
                imageView.clearAnimation()
            }
        }
    }

    /**
     * 更新头像和昵称
     *
     * @param spyUser         用户任务
     * @param userDetail      用户信息
     * @param shouldHighlight 是否高亮
     */
    private fun updateAvatarAndNickname(spyUser: SpyUser?, userDetail: UserDetail?, shouldHighlight: Boolean) {
        // 头像
        avatarView.let { imageView ->
            if (spyUser == null) {
                // With no user, the slot shows the empty-seat image. A user with a null or empty
                // avatar URL gets default_avatar from imageOptions.
                imageView?.setImageResource(R.mipmap.empty_avatar)
            } else {
                imageView?.let {
                    ImageLoader.getInstance().displayImage(spyUser.avatar, it, imageOptions)
                }
            }
        }

        // 昵称
        nicknameView.let { textView ->
            // 准备展示用户的昵称
            if (shouldHighlight) {
                // Highlighted users get the fold text color, and all others get the shallow dark
                // color.
                textView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_color_fold))
            } else {
                textView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.font_shallow_dark_color))
            }
            var nickname = spyUser?.nickname
            if (textView != null) {
                // Length counts UTF-16 chars. For example, "abcdefg" with a limit of 5 becomes
                // "abcde...", and names of five chars or fewer stay unchanged.
                if (nickname != null && nickname.length > MAX_NICKNAME_DISPLAY_COUNT) {
                    nickname = "${nickname.substring(0, MAX_NICKNAME_DISPLAY_COUNT)}..."
                }
                textView.text = nickname
            }
        }
        // 用户标识
        updateBadge(userDetail)
    }

    /**
     * 更新用户标识
     *
     * @param userDetail 用户信息
     */
    private fun updateBadge(userDetail: UserDetail?) {
        // 有用户信息
        if (userDetail != null) {
            statusLayout?.visibility = View.VISIBLE
            // The tag is a nullable Boolean, and null is treated as not a newbie.
            val isNewBie = userDetail.isNewbieTag == true
            if (isNewBie) {
                checkIcon?.visibility = View.VISIBLE
                countIcon?.visibility = View.GONE
                countText?.text = null
            } else {
                checkIcon?.visibility = View.GONE
                countIcon?.visibility = View.VISIBLE
                // Only a positive level is shown. For example, 3 shows "3", while 0, a negative
                // level or null leave the text empty beside the count icon.
                countText?.text = userDetail.kindnessLevel?.let {
                    if (it > 0) "$it" else null
                }
            }
        } else {
            // Without user details the whole badge area collapses.
            statusLayout?.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Nicknames longer than this many chars are cut and get "..." appended.
         */
        private const val MAX_NICKNAME_DISPLAY_COUNT = 5

    }

}
