/*
 * Shows a gift-giving dialog for one room member. It renders the receiver's profile, a status line
 * and a paged gift list, and forwards a tapped gift to the inherited selectGift. The factory
 * stores the receiver, count, request flag and gift list in fields. onCreateContent looks up the
 * views, fills the profile, then runs refreshStatus, refreshCoinCount and bindGiftList in that
 * order. Gift taps flow from the adapter's giftClickEvent through onSelectedGiftObserver.
 * updateGiftList, updateGiftCount and setMemberInfo each change one field and redraw only the part
 * that depends on it, so callers can push new data while the dialog is open.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.dorveria.handshake.R
import com.dorveria.handshake.model3.MatchCandidate
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.board.display.genderColorOrDefault as getColorRes
import com.dorveria.handshake.board.display.regionLimited as getDescription
import com.dorveria.handshake.board.display.genderIcon as getIconRes
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo
import com.dorveria.handshake.feature.blinddate.view.adapter.GiftsPageAdapter
import com.dorveria.handshake.feature.blinddate.view.widget.PagerIndicatorView
import com.dorveria.handshake.feature.gift.view.dialog.GiftDialog
import com.dorveria.handshake.feature.gift.view.dialog.GiftDialogCallback
import com.dorveria.handshake.feature.maskedball.view.helper.DrawableImageGetter
import com.dorveria.handshake.gift.model.Gift
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 赠送礼物弹窗
 */
class GiveGiftDialog : GiftDialog() {

    companion object Factory {

        /**
         * Bundle key whose string value, read from saved state in createAdapter, preselects a gift
         * when the adapter is first built.
         */
        private const val SELECTED_GIFT_ID = "selected_gift_id_key"

        /**
         * 创建实例
         *
         * @param giftReceiver 礼物接收者
         * @param giftList 礼物列表
         */
        fun newInstance(
            giftReceiver: ApplicationState,
            giftCount: Int?,
            isRequested: Boolean?,
            giftList: List<Gift>?,
            coinCount: Int?,
            trackingInfo: GiftDialogCallback?
        ): GiveGiftDialog {
            val fragment = GiveGiftDialog()
            val bundle = Bundle()
            fragment.putStyle(bundle, 2)
            fragment.arguments = bundle
            // 数据由 Fragment 直接持有
            fragment.giftReceiver = giftReceiver
            fragment.giftCount = giftCount
            fragment.isRequested = isRequested
            fragment.giftList = giftList
            fragment.setCoinCount(coinCount)
            fragment.setTrackingInfo(trackingInfo)

            return fragment
        }
    }

    // region Interface

    /**
     * 更新礼物列表
     *
     * @param giftList 礼物列表
     */
    fun updateGiftList(giftList: List<Gift>?) {
        this.giftList = giftList
        // Null means no saved selection is applied. If the adapter already exists, only its gift
        // list is replaced. If the view is not created yet, the adapter is built early with no
        // pager to attach to.
        bindGiftList(null)
    }

    /**
     * 更新礼物数量
     */
    fun updateGiftCount(giftCount: Int?) {
        this.giftCount = giftCount
        // Only the status line depends on giftCount, so only it is redrawn. Before the view exists
        // tvStatus is null and refreshStatus does nothing.
        refreshStatus()
    }

    /**
     * 设置成员信息
     *
     * @param httpResult 成员信息
     */
    fun setMemberInfo(httpResult: RoomMemberInfo?) {
        // 把获取到的成员信息更新到当前用户
        this.giftReceiver?.handleRoomMemberInfo(httpResult)

        // When giftReceiver is null the update is skipped, and the views are redrawn with null
        // member data.
        initMemberInfo()
    }

    // endregion

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_give_gift
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        // emitResult looks up the profile views and fills them from giftReceiver, so the profile
        // is drawn before the status line and the gift pages.
        emitResult()
        tvStatus = findView(R.id.tv_status) as TextView?
        viewPager = findView(R.id.viewPager) as ViewPager2?
        viewPager?.offscreenPageLimit = 1

        indicator = findView(R.id.indicator) as PagerIndicatorView?
        indicator?.setupWithViewPager(viewPager)

        // tvStatus is assigned above, so this call draws the status line. Calls made before this
        // point found no view and drew nothing.
        refreshStatus()
        refreshCoinCount()
        // The pager and indicator must already be found, because createAdapter attaches the new
        // adapter to them and skips a null pager.
        bindGiftList(savedInstanceState)
    }

    private var adapter: GiftsPageAdapter? = null
    private var indicator: PagerIndicatorView? = null

    /**
     * Lazy, so the adapter observes one fixed instance. Null gift ids from the event are ignored,
     * and any other id goes to selectGift of the base dialog.
     */
    private val onSelectedGiftObserver: Observer<String?> by lazy {
        object : Observer<String?> {
            override fun onChanged(giftId: String?) {
                giftId?.let {
                    selectGift(it)
                }
            }
        }
    }

    private fun bindGiftList(savedInstanceState: Bundle?) {
        // The adapter is created once. Later calls push a new gift list and attach the adapter
        // if the pager does not hold it yet, so the saved selection is applied on first creation only.
        val _adapter = this.adapter
            ?: createAdapter(savedInstanceState)
        // On first creation createAdapter has already attached the adapter, so this check fails.
        // It only attaches the kept adapter to a pager created after it, such as a rebuilt view,
        // and refreshes the indicator to match.
        if (viewPager != null && viewPager?.adapter !== _adapter) {
            viewPager?.adapter = _adapter
            indicator?.refreshAdapter()
        }
        // Gifts are pushed on every call, including right after creation, so the adapter shows the
        // current giftList, which may be null.
        _adapter.updateGifts(giftList)
    }

    private fun createAdapter(savedInstanceState: Bundle?): GiftsPageAdapter {
        val giftsPageAdapter = GiftsPageAdapter()
        // Observing with this fragment as lifecycle owner ties delivery of gift taps to the
        // dialog's lifecycle.
        giftsPageAdapter.giftClickEvent.observe(this, onSelectedGiftObserver)
        // The saved id is set before the adapter receives any gifts, so the selection is in place
        // when the first list arrives.
        savedInstanceState?.getString(SELECTED_GIFT_ID)?.let { giftId ->
            giftsPageAdapter.selectedGiftId = giftId
        }
        viewPager?.adapter = giftsPageAdapter
        indicator?.refreshAdapter()
        // Kept in the field so later bindGiftList calls reuse this adapter instead of building
        // another.
        adapter = giftsPageAdapter
        return giftsPageAdapter
    }

    private var viewPager: ViewPager2? = null

    private fun emitResult() {
        // Each profile view must be assigned before initMemberInfo runs; it null-checks each one
        // and skips any that is missing.
        avatarView = findView(R.id.iv_avatar) as ImageView?
        tvName = findView(R.id.tv_name) as TextView?
        tvMatchRate = findView(R.id.tv_match_rate) as TextView?
        tvScore = findView(R.id.tv_score) as AppCompatTextView?
        tvDesc = findView(R.id.tv_desc) as TextView?
        tvHeight = findView(R.id.tv_height) as TextView?
        tvExtraInfo = findView(R.id.tv_extra_info) as TextView?
        tvLevel = findView(R.id.tv_level) as TextView?
        tvInvite = findView(R.id.tv_invite) as TextView?

        // 显示界面
        initMemberInfo()
    }

    /**
     * 设置成员信息
     */
    private fun initMemberInfo() {
        // Every value below reads from this nullable object, so a missing receiver or helper
        // leaves the texts empty rather than failing.
        val memberInfo: MatchCandidate? = giftReceiver?.helper?.roomMemberUserExtraInfo
        //设置头像，尺寸在布局完成后读取
        this.avatarView?.let {
            // Posted so the load runs after layout, when measuredWidth is known. For example, a
            // 180 px wide avatar passes 90 to buildOptions, and 0 is passed if the view is gone by
            // then.
            it.post {
                ImageLoader.getInstance().displayImage(
                    memberInfo?.avatar,
                    avatarView,
                    BitmapUtils.buildOptions(avatarView?.let { view -> view.measuredWidth / 2 } ?: 0)
                )
            }
        }
        // 姓名
        this.tvName?.text = memberInfo?.nickname
        // 匹配度
        this.tvMatchRate?.let {
            // matchPct falls back to "0", so a missing value shows 0%. The first argument gives
            // the colour used inside the formatted string.
            HtmlFormat.setStringRes(
                it,
                R.string.string_match_rate,
                arrayOf(
                    HtmlFormat.toColorArg(R.color.pink_primary_update),
                    "${memberInfo?.matchPct ?: "0"}%"
                )
            )
        }
        // 年龄
        this.tvScore?.let {
            it.text = memberInfo?.curAge?.toString()
            // Resource id 0 clears the start drawable when there is no member info.
            val resId = memberInfo?.let { info -> info.getIconRes() } ?: 0
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
            // getColorRes is called on the nullable value itself. The one resolved colour drives
            // both the text and the drawable tint, so they match.
            val scoreColor = memberInfo.getColorRes()
            val color = ContextCompat.getColor(it.context, scoreColor)
            it.setTextColor(color)
            TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(color))
        }
        // 资料备注
        this.tvDesc?.let {
            it.text = memberInfo?.let { info -> info.getDescription() }
        }

        // 根据身份设置资料
        if (giftReceiver?.isEnabled() == true) {
            // 身高
            this.tvHeight?.text = memberInfo?.height?.let { "${it}cm" }
            this.tvHeight?.visibility = View.VISIBLE
            this.tvExtraInfo?.visibility = View.VISIBLE
            // 职业
            this.tvExtraInfo?.text = memberInfo?.occupation
            // 隐藏等级
            this.tvLevel?.visibility = View.GONE
        } else {
            // 等级
            this.tvLevel?.text = memberInfo?.kindnessLevel?.let { "喵级${it}" }
            this.tvLevel?.visibility = View.VISIBLE
            // Each branch sets the views it shows back to VISIBLE on later calls.
            this.tvHeight?.visibility = View.GONE
            this.tvExtraInfo?.visibility = View.GONE
        }

        // 是否显示打招呼
        val canShow: Boolean = giftReceiver?.isVisible()?.not() ?: false
        // Counts as greeted only when statusFlag is exactly true; null or a missing receiver
        // counts as not greeted.
        val greeted: Boolean = giftReceiver?.statusFlag == true
        val canClick: Boolean = giftReceiver?.isQualified() ?: false
        tvInvite?.let {
            it.text = if (canShow && greeted) "已打招呼" else "打招呼"
            // Trace: canShow true, greeted false and canClick true enables the button. Any other
            // combination leaves it disabled, and greeted together with canShow only changes the
            // label.
            it.isEnabled = canShow && !greeted && canClick
            if (it.isEnabled) {
                it.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, v: View?) {
                        dismissAsClosed()
                    }
                })
            } else {
                // Removes a listener set by an earlier render in which the button was enabled.
                it.setOnClickListener(null)
            }
        }
    }

    private var tvExtraInfo: TextView? = null
    private var tvLevel: TextView? = null
    private var tvInvite: TextView? = null
    private var tvStatus: TextView? = null
    /**
     * Receiver state shared by every render. initMemberInfo and refreshStatus read it, and
     * setMemberInfo updates it in place.
     */
    private var giftReceiver: ApplicationState? = null
    /**
     * Only false clears the status line; null is treated like true.
     */
    private var isRequested: Boolean? = null
    private var giftCount: Int? = null
    private var giftList: List<Gift>? = null

    private var avatarView: ImageView? = null
    private var tvName: TextView? = null
    private var tvMatchRate: TextView? = null
    private var tvScore: AppCompatTextView? = null
    private var tvDesc: TextView? = null
    private var tvHeight: TextView? = null

    /**
     * 设置状态
     */
    private fun refreshStatus() {
        tvStatus?.let {
            // The checks run in order: isRequested false, then a true statusFlag, then
            // isQualified, each ending with its own text. Only after those is the gift count used.
            // For example, requested, not greeted, not qualified and giftCount 3 shows the gift
            // description with the coin icon and 3.
            if (isRequested == false) {
                it.text = null
            } else {
                if (giftReceiver?.statusFlag == true) {
                    // 隐藏文本
                    it.text = null
                } else {
                    if (giftReceiver?.isQualified() == true) {
                        it.text = "已开启"
                        // return@let leaves only the let block, skipping the count text below.
                        return@let
                    }
                    // A null count maps to -1. A count that is not positive clears the text.
                    val count = giftCount ?: -1
                    if (count > 0) {
                        HtmlFormat.setStringRes(
                            it,
                            R.string.string_give_gift_desc,
                            arrayOf(
                                R.drawable.ic_coin_special,
                                HtmlFormat.toColorArg(R.color.pink_primary),
                                count
                            ),
                            DrawableImageGetter(requireContext(), 14f, 14f)
                        )
                    } else {
                        it.text = null
                    }
                }
            }
        }
    }
}
