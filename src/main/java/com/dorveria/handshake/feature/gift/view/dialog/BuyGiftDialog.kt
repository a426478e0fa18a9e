/*
 * Shows a paged gift picker with one avatar tab per room member, so the user can choose a
 * recipient and a gift and then submit, or take the recharge path when it is unaffordable. All
 * data comes from a BuyGiftCallback set through setCallback. The gift list is served in pages of
 * four through the GiftDataSource methods, while coin count, price and affordability drive the
 * header and the submit label. The chosen gift id lives in selectedGiftId; GiftCategory bus events
 * change it, and it is pushed to every child GiftListFragment. The recipient is the selected tab's
 * tag, and readArguments must run before onCreateContent because tab setup needs the members and
 * avatar options it prepares.
 */
package com.dorveria.handshake.feature.gift.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.gift.buildRoomGiftUrl
import com.dorveria.handshake.feature.gift.view.GiftCategory
import com.dorveria.handshake.feature.gift.view.GiftDataSource
import com.dorveria.handshake.feature.gift.view.GiftsPagerIndicatorView
import com.dorveria.handshake.feature.gift.view.adapter.GiftPagerAdapter
import com.dorveria.handshake.feature.gift.view.fragment.GiftListFragment
import com.dorveria.handshake.feature.maskedball.view.helper.DrawableImageGetter
import com.dorveria.handshake.gift.model.Gift
import kotlin.math.ceil
import kotlin.math.min

class BuyGiftDialog : StyledDialogFragment(), GiftDataSource {

    private var callback: BuyGiftCallback? = null

    /**
     * Recipients decoded from the members argument in readArguments; stays null when that argument
     * is absent, which setupTabs treats as no tabs.
     */
    private var members: List<MemberItem>? = null
    /**
     * Avatar options sized from the member item height; lateinit, so setupTabs throws if
     * readArguments has not set it first.
     */
    private lateinit var displayOptions: com.nostra13.universalimageloader.core.DisplayImageOptions
    /**
     * Id of the chosen gift, or null; read in readArguments, written in saveState, and cleared by
     * refreshGiftList when no current gift has it.
     */
    private var selectedGiftId: String? = null

    /**
     * Moves the selection and hands every child GiftListFragment both the old and the new id, then
     * refreshes the submit button, whose enabled state and label both depend on the gift.
     */
    private fun updateSelectedGiftId(giftId: String?) {
        if (giftId == selectedGiftId) return // no need to update if it's not changed
        val prevSelectedGiftId = selectedGiftId
        selectedGiftId = giftId
        childFragmentManager.fragments.forEach {
            if (it is GiftListFragment) {
                it.updateGiftStatus(prevSelectedGiftId, selectedGiftId)
            }
        }
        updateSubmitEnabled()
        updateSubmitText()
    }

    private var detailButton: TextView? = null
    private var tabLayout: TabLayout? = null
    // updated via [refreshCoinCount]
    private var coinCountView: TextView? = null
    // updated via [refreshPriceText]
    private var priceText: TextView? = null
    private var viewPager: ViewPager? = null
    private var submitButton: TextView? = null
    private var pagerIndicator: GiftsPagerIndicatorView? = null

    /**
     * Get how many gifts can be displayed.
     */
    private val giftCount: Int
        get() = callback?.getGifts()?.size ?: 0

    /**
     * Whether a member tab and a gift are selected,
     * but not necessarily the coin count is enough.
     */
    private val canSubmit: Boolean
        get() {
            // Affordability is left to updateSubmitText, which swaps the label instead of
            // disabling the button.
            return hasSelectedTab() && !selectedGiftId.isNullOrEmpty()
        }


    /**
     * Get the user id of the tab which is selected.
     */
    private val selectedTabTag: Any?
        get() = tabLayout?.let {
            val position = it.selectedTabPosition
            // Position -1 means no tab is selected; the tag is the member userId stored by
            // setupTabs.
            if (position == -1) null else it.getTabAt(position)?.tag
        }

    /**
     * Whether there is a tab selected.
     */
    private fun hasSelectedTab(): Boolean {
        val tabLayout = tabLayout
        return tabLayout != null && tabLayout.selectedTabPosition != -1
    }

    /**
     * Binds the views and click listeners, then fills price, tabs, coins and pages; the refreshes
     * come last because they write to the views found above and skip any that are null.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        detailButton = findView(R.id.text_view_detail)
        detailButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                openDetailPage()
            }
        })

        tabLayout = findView(R.id.tab_layout_dialog_fragment_choose_members)
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Choosing a recipient enables submit once a gift is also chosen.
                updateSubmitEnabled()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // leave blank
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // leave blank
            }

        })

        coinCountView = findView(R.id.text_view_coin_count)

        priceText = findView(R.id.text_view_price)

        viewPager = findView(R.id.view_pager_gifts)

        submitButton = findView(R.id.button_submit)
        submitButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                submitGift()
            }
        })

        pagerIndicator = findView(R.id.pager_indicator_gifts)
        pagerIndicator?.setupWithViewPager(viewPager)

        refreshPriceText()
        setupTabs()
        refreshCoinCount() // also triggers [updateSubmitText]
        refreshGiftList()
    }

    /**
     * Listens for GiftCategory bus events until destroy, keeps only those whose id equals hashKey
     * and uses the label as the new gift id; errors go to IgnoreThrowableAction.
     */
    override fun onContentReady() {
        super.onContentReady()
        addSubscription(bindUntilDestroy(RxBus.observe(GiftCategory::class.java))
                .filter { it.id == hashKey }
                .subscribe({ category -> updateSelectedGiftId(category.label) }, IgnoreThrowableAction()))
    }

    override fun getCheckedGiftId(): String? {
        return selectedGiftId
    }

    /**
     * Tells the callback after the base dismissal handling, including when openDetailPage
     * dismisses the dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismiss()
    }

    /**
     * Sets the no-title movable style, decodes the members JSON written by create, prepares the
     * avatar options and reads the gift id stored under the key saveState writes.
     */
    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_Movable)
        arguments?.let { arg ->
            arg.getString(BUNDLE_KEY_MEMBERS)?.let {
                // The TypeToken subclass gives Gson the generic List<MemberItem> type at runtime.
                members = Gson().fromJson(it, MembersTypeToken().type)
            }
        }
        val avatarSize = resources.getDimensionPixelOffset(R.dimen.item_choose_members_height)
        // Half the item height, so a 96 px item passes 48 to BitmapUtils.
        displayOptions = BitmapUtils.getAvatarImageOptions(avatarSize / 2)
        selectedGiftId = args?.getString(BUNDLE_KEY_SELECTED_GIFT_ID)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_buy_gift
    }

    /**
     * Returns one page's slice of the callback's gifts: with 10 gifts, page 2 spans indices 8
     * until min(10, 12) = 10, which is two gifts; null when the callback or its list is null.
     */
    override fun getGifts(page: Int): List<Gift>? {
        val itemsPerPage = GIFT_COUNT_PER_PAGE
        val startIndex = page * itemsPerPage
        val endIndex = min(giftCount, startIndex + itemsPerPage)
        return callback?.getGifts()?.subList(startIndex, endIndex)
    }

    /**
     * Keeps the selection so readArguments can read it back under the same key.
     */
    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        outState.putString(BUNDLE_KEY_SELECTED_GIFT_ID, selectedGiftId)
    }

    /**
     * Adds one tab per member showing the member's avatar, leaving no tab selected.
     */
    private fun setupTabs() {
        val tabLayout = tabLayout ?: return
        for (item in members.orEmpty()) {
            val tab = tabLayout.newTab()
            tab.setCustomView(R.layout.tab_choose_member)
            val imageView = tab.customView?.findViewById<ImageView>(R.id.image_view_avatar)
            if (imageView != null) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.avatar, imageView, displayOptions)
            }
            // The tag carries the userId that submitGift reads back through selectedTabTag.
            tab.tag = item.userId
            tabLayout.addTab(tab)
            // TabLayout selects the first tab added, so its custom view is unmarked here;
            // selectTab(null) below clears the selection, which leaves canSubmit false until a tab
            // is tapped.
            if (tabLayout.tabCount == 1) {
                val customViewContainer = tabLayout.getTabAt(0)
                customViewContainer?.customView?.isSelected = false
            }
        }
        tabLayout.selectTab(null)
    }

    /**
     * Shows 0 when the callback or its count is null, then recomputes the submit label through
     * canAfford.
     */
    fun refreshCoinCount() {
        coinCountView?.text = (callback?.coinCount ?: 0).toString()
        updateSubmitText()
    }

    fun refreshGiftList() {
        val gifts = callback?.getGifts()
        // A selection that matches no current gift is dropped, and so is any selection when the
        // list is null.
        if (!selectedGiftId.isNullOrEmpty() && gifts?.firstOrNull { it.id == selectedGiftId } == null) {
            selectedGiftId = null
        }
        // The page count rounds up: 9 gifts give ceil(9 / 4) = 3 pages, and 0 gifts give no pages.
        viewPager?.adapter = GiftPagerAdapter(childFragmentManager, ceil(giftCount.toFloat() / GIFT_COUNT_PER_PAGE).toInt())
        // The indicator shows only when there are two or more pages.
        pagerIndicator?.visibility = if ((viewPager?.adapter?.count ?: 0) > 1) View.VISIBLE else View.GONE
    }

    fun refreshPriceText() {
        // -1 marks no price, which covers both a null callback and a null getPrice.
        val price = callback?.getPrice() ?: -1
        priceText?.let { priceText ->
            if (callback?.isPriceVisible() == true && price > -1) {
                // Passes the coin drawable, two color arguments and the price to the string
                // resource; DrawableImageGetter loads the drawable.
                HtmlFormat.setStringRes(priceText, R.string.dialog_fragment_buy_gift_price_text,
                        arrayOf<Any?>(R.drawable.ic__coin_label,
                                HtmlFormat.toColorArg(R.color.red),
                                price,
                                HtmlFormat.toColorArg(R.color.greyBlack)),
                        DrawableImageGetter(requireContext()))
            } else {
                // A hidden price or a negative price clears the text.
                priceText.text = null
            }
        }
    }

    /**
     * Supplies the dialog's data and handles its actions.
     */
    interface BuyGiftCallback {

        /**
         * Room used to build the gift detail page url.
         */
        val roomId: String?
        /**
         * Whether the price text should be shown.
         */
        fun isPriceVisible(): Boolean?

        /**
         * The price to display, or null if there is none.
         */
        fun getPrice(): Int?
        val id: String?

        /**
         * How many coins does the user have.
         */
        val coinCount: Int?

        /**
         * Whether the user can afford the gift.
         * If not, the positive button turns into recharge!
         */
        fun canAfford(giftId: String?): Boolean?

        /**
         * Submit the given gift to the given member.
         */
        fun submitGift(userId: String, giftId: String)

        /**
         * Full gift list; the dialog pages it and checks the selection against it.
         */
        fun getGifts(): List<Gift>?
        fun onDismiss()
        /**
         * While this returns true, submitGift ignores taps.
         */
        fun isSubmitting(): Boolean
    }

    private fun updateSubmitEnabled() {
        submitButton?.isEnabled = canSubmit
    }

    /**
     * canAfford returning false picks the first string; true, null or a missing callback pick the
     * second.
     */
    private fun updateSubmitText() {
        submitButton?.text =
                if (callback?.canAfford(selectedGiftId) == false) "充值并投喂" else "确认投喂"
    }

    /**
     * Sends only when nothing is already submitting, the selected tab's tag is a String and a gift
     * is chosen, with both ids non-empty; otherwise it returns without feedback.
     */
    private fun submitGift() {
        if (callback?.isSubmitting() == true) return
        val userId = selectedTabTag as? String ?: return
        val giftId = selectedGiftId ?: return
        if (userId.isEmpty() || giftId.isEmpty()) return
        callback?.submitGift(userId, giftId)
    }

    /**
     * Forwards the id set to every child GiftListFragment attached at call time.
     */
    fun notifyGiftsUpdated(giftIds: Set<String>) {
        childFragmentManager.fragments.forEach {
            if (it is GiftListFragment) {
                it.updateGiftIds(giftIds)
            }
        }
    }

    /**
     * Needs a non-empty roomId and callback id; dismisses first, then posts a full-screen browser
     * for the URL built from both.
     */
    private fun openDetailPage() {
        val roomId = callback?.roomId ?: return
        val userId = callback?.id ?: return
        if (roomId.isEmpty() || userId.isEmpty()) return
        dismissAllowingStateLoss()
        BrowserFragment.newInstance(url = buildRoomGiftUrl(roomId, userId), fullScreen = true)
                .postShowEvent()
    }

    /**
     * The callback is not kept in arguments; while it is null, gifts, coins and price fall back to
     * empty, 0 and hidden.
     */
    fun setCallback(callback: BuyGiftCallback?) {
        this.callback = callback
    }

    /**
     * Member data round-trips through the arguments as JSON using this type.
     */
    private class MembersTypeToken : TypeToken<List<MemberItem>?>()
    private class MemberItem(val userId: String, val avatar: String)

    companion object {

        /**
         * Builds the dialog with members serialized to JSON, skipping entries that have no id,
         * match the signed-in uid or lack an avatar; putStyle receives 2.
         */
        fun create(members: List<RoomMember>): BuyGiftDialog {
            val dialog = BuyGiftDialog()
            val bundle = Bundle()
            dialog.putStyle(bundle, 2)
            val items: MutableList<MemberItem> = ArrayList()
            for (member in members) {
                val sharedSessionInstance = UserSession.getInstance()
                val myId = sharedSessionInstance?.getAccount()?.uid
                val memberId = member.userId
                if (memberId.isNullOrEmpty() || memberId == myId) continue  // do not show myself in the list!
                val memberAvatar = member.userAvatar
                // Tabs show only avatars, so members without one are skipped.
                if (memberAvatar.isNullOrEmpty()) continue
                items.add(MemberItem(memberId, memberAvatar))
            }
            bundle.putString(BUNDLE_KEY_MEMBERS, Gson().toJson(items))
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Page size shared by getGifts and the pager page count.
         */
        private const val GIFT_COUNT_PER_PAGE = 4
        private const val BUNDLE_KEY_SELECTED_GIFT_ID = "selected_gift_id_key"
        private const val BUNDLE_KEY_MEMBERS = "members_key"
    }
}
