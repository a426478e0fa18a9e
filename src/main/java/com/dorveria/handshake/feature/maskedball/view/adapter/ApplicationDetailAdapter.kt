/*
 * Turns an ApplicationDetailDataHelper into an ordered list of ItemInfo rows and shows them in a
 * RecyclerView, with each row tagged by an ItemViewType whose ordinal is the RecyclerView view
 * type. buildItemList rebuilds that list from the helper when the adapter is created and on
 * refresh. The fullDetail flag chooses between a single hidden web view row and the full sequence:
 * name, head info, topic info, optional parlor, member rows, optional journal entry and a visible
 * web view. onCreateViewHolder maps the ordinal back to the enum and inflates the matching holder,
 * and onBindViewHolder passes that position's ItemInfo fields to it. Callers must call
 * setFullDetail and then refresh, because setting the flag alone neither rebuilds the list nor
 * notifies the view.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.text.Spanned
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ActionItem
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.ChatUserBrief
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.model4.UserQuestions
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.datahelper.ApplicationDetailDataHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.ApplicationInfoViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.InviterStateViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.JournalListEntryViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallParlorViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MatchMemberViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MoreMembersHintViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.NameViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.SignedUpUsersViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.TopicInfoViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder

/**
 * Takes the web view callback and JS interface only to hand them to each WebViewViewHolder;
 * topicId goes to the head info and topic info holders.
 */
class ApplicationDetailAdapter(
    private val dataHelper: ApplicationDetailDataHelper?,
    private val topicId: Int,
    private val onPageFinishedCallback: WebViewViewHolder.OnPageFinishedCallback,
    private val chatNewsJsInterfaceHelper: TopicGroupJsInterface
) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Rows in display order; adapter positions index straight into this list, so it must only
     * change inside buildItemList, followed by a notify.
     */
    private val itemInfoList = ArrayList<ItemInfo>()

    /**
     * Starts false, so the list built in init holds at most the hidden web view row.
     */
    private var fullDetail = false

    /**
     * Both getItemViewType and onCreateViewHolder go through ordinal, so reordering constants
     * stays consistent within this adapter.
     */
    enum class ItemViewType {
        APPLICATION_NAME,
        APPLICATION_HEAD_INFO,
        APPLICATION_INFO,
        MEMBER_APPLIED_INFO,
        MEMBER_APPLIED,
        INVITER_STATE,
        MORE_MEMBERS_HINT,
        JOURNAL_LIST_ENTRY,
        PARLOR,
        WEB_VIEW;

        companion object {
            // Maps an ordinal back to its view type, or null when out of range
            fun fromIndex(index: Int): ItemViewType? {
                // For example, index 10 with ten constants returns null, which onCreateViewHolder
                // sends to its else branch.
                return if (index >= 0 && index < values().size) values()[index] else null
            }
        }
    }

    /**
     * One row; only the fields its viewType reads are set, the rest keep their defaults.
     * webViewVisible defaults to false rather than null.
     */
    data class ItemInfo(
        val viewType: ItemViewType,
        val applicationDetail: ChatRoomDetail? = null,
        val mbTopicInfo: ProfileListViewHolder.ProfileInfo? = null,
        val topicName: String? = null,
        val position: Int? = null,
        val realApplyCount: Int? = null,
        val applyQuestion: UserQuestions? = null,
        val webViewVisible: Boolean? = false,
        val appliedTags: List<ActionItem>? = null,
        val applyRelations: List<ChatUserBrief>? = null,
        val isFold: Boolean = false,
        val topicApplyMember: UserInfo? = null,
        val isFirstAppliedMember: Boolean = false,
        val isLastAppliedMember: Boolean = false,
        val inviterState: Spanned? = null,
        val mbParlorLite: MaskedBallParlorViewHolder.ParlorItem? = null

    )

    init {
        /**
         * Runs while fullDetail is still false.
         */
        buildItemList()
    }

    private fun buildItemList() {
        // Clearing first makes refresh replace the rows instead of appending a second copy.
        itemInfoList.clear()
        // With a null helper the list stays empty and getItemCount returns 0.
        dataHelper?.let { dataHelper ->
            if (fullDetail) {
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.APPLICATION_NAME,
                        topicName = dataHelper.applicationDetail?.topic?.name
                    )
                )
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.APPLICATION_HEAD_INFO,
                        applicationDetail = dataHelper.applicationDetail
                    )
                )
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.APPLICATION_INFO,
                        mbTopicInfo = dataHelper.getProfileInfo(),
                        isFold = dataHelper.isFold
                    )
                )
                // The parlor row sits between topic info and the member rows, and only for parlor
                // topics.
                if (dataHelper.isParlor())
                    itemInfoList.add(
                        ItemInfo(
                            viewType = ItemViewType.PARLOR,
                            mbParlorLite = dataHelper.getParlorItem()
                        )
                    )
                // Appends the summary, inviter, member and hint rows in place, so they come before
                // the journal entry and web view.
                addMemberItems(dataHelper, itemInfoList)
                // A null hasMarkedJournal fails this comparison just like true, so the entry is
                // added only for an explicit false.
                if (dataHelper.hasMarkedJournal == false)
                    itemInfoList.add(
                        ItemInfo(
                            viewType = ItemViewType.JOURNAL_LIST_ENTRY
                        )
                    )
                // In full mode the visible web view is always the last row.
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.WEB_VIEW,
                        webViewVisible = true
                    )
                )
            } else {
                // Collapsed mode shows exactly one row, a web view bound as not visible.
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.WEB_VIEW,
                        webViewVisible = false
                    )
                )
            }
        }
    }

    /**
     * Only stores the flag; call refresh afterwards to rebuild and redraw.
     */
    fun setFullDetail(fullDetail: Boolean) {
        this.fullDetail = fullDetail
    }

    /**
     * Does no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
     */
    fun getItemInfo(position: Int): ItemInfo {
        return itemInfoList[position]
    }

    override fun getItemCount(): Int {
        return itemInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemInfoList[position].viewType.ordinal
    }

    private fun addMemberItems(
        dataHelper: ApplicationDetailDataHelper,
        itemInfoList: java.util.ArrayList<ItemInfo>,
    ) {
        // A missing topicDetail or count counts as 0, which keeps the summary row hidden.
        val realApplyCount = dataHelper.topicDetail?.realApplyCount ?: 0
        val appliedTags = dataHelper.topicDetail?.applyTags
        // Examples: count 1 with tags gives false; count 2 with an empty tag list gives false;
        // count 2 with one tag gives true.
        val showMemberApplied = realApplyCount > 1 && appliedTags != null && appliedTags.isNotEmpty()
        if (showMemberApplied) {
            itemInfoList.add(
                ItemInfo(
                    viewType = ItemViewType.MEMBER_APPLIED_INFO,
                    realApplyCount = realApplyCount,
                    appliedTags = appliedTags,
                    applyRelations = dataHelper.topicDetail?.applyRelations,
                )
            )
        }

        // The inviter row appears only when the helper returns non-null text.
        dataHelper.getInvitationText()?.let {
            itemInfoList.add(
                ItemInfo(
                    viewType = ItemViewType.INVITER_STATE,
                    inviterState = it,
                )
            )
        }
        // toList copies the members, so the index and size checks below read the same fixed list.
        val memberList = dataHelper.topicApplyMemberList?.toList()
        // Members are listed when the summary is shown, or otherwise only when the first member
        // has userIsReal true; an empty or null list adds nothing either way.
        if (showMemberApplied || memberList?.getOrNull(0)?.userIsReal == true) {
            // A single member gets both the first and last flags set to true.
            memberList?.forEachIndexed { index, member ->
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.MEMBER_APPLIED,
                        topicApplyMember = member,
                        isFirstAppliedMember = index == 0,
                        isLastAppliedMember = index == memberList.size - 1,
                    )
                )
            }
            // The hint follows the members only when there are three or more; two members add no
            // hint.
            if ((memberList?.size ?: 0) >= 3)
                itemInfoList.add(
                    ItemInfo(
                        viewType = ItemViewType.MORE_MEMBERS_HINT,
                    )
                )
        }
    }

    /**
     * Rebuilds from the helper's current state and rebinds every row, since the exact changes are
     * not tracked.
     */
    fun refresh() {
        buildItemList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // An unknown ordinal falls through to the else branch.
        return when (ItemViewType.fromIndex(viewType)) {
            ItemViewType.APPLICATION_NAME -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_application_name,
                    parent
                )
                // Returning from inside the branch gives the same result as the expression value
                // the other branches yield.
                return NameViewHolder(view)
            }
            ItemViewType.APPLICATION_HEAD_INFO -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_application_info,
                    parent
                )
                // Uses the constructor's topicId, not the helper's.
                return ApplicationInfoViewHolder(view, topicId)
            }
            ItemViewType.APPLICATION_INFO -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_foldable_topic_info,
                    parent
                )
                return TopicInfoViewHolder(view, topicId)
            }
            ItemViewType.MEMBER_APPLIED_INFO -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_signed_up_users2,
                    parent
                )
                SignedUpUsersViewHolder(view, topicId)
            }
            ItemViewType.MEMBER_APPLIED -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_match_member,
                    parent
                )
                MatchMemberViewHolder(view)
            }
            ItemViewType.JOURNAL_LIST_ENTRY -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_journal_list_entry,
                    parent
                )
                JournalListEntryViewHolder(view)
            }
            ItemViewType.MORE_MEMBERS_HINT -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_more_members_hint,
                    parent
                )
                MoreMembersHintViewHolder(view, true)
            }
            ItemViewType.WEB_VIEW -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_application_detail_web_view,
                    parent
                )
                // Every web view holder created shares the same page-finished callback and JS
                // interface instance.
                WebViewViewHolder(
                    view,
                    onPageFinishedCallback,
                    chatNewsJsInterfaceHelper,
                    true
                )
            }
            ItemViewType.INVITER_STATE -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_inviter_state,
                    parent
                )
                InviterStateViewHolder(view)
            }
            ItemViewType.PARLOR -> {
                val view = LayoutInflaterUtils.inflate(
                    R.layout.viewholder_maskedball_parlor,
                    parent
                )
                MaskedBallParlorViewHolder(view)
            }
            else -> {
                // Fallback holder for view types with no enum constant.
                LayoutViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The instance checks below skip binding if a recycled holder does not match the row's
        // type.
        val itemInfo = itemInfoList[position]
        when (itemInfo.viewType) {
            ItemViewType.APPLICATION_NAME -> {
                if (viewHolder is NameViewHolder)
                    viewHolder.setName(itemInfo.topicName)
            }
            ItemViewType.APPLICATION_HEAD_INFO -> {
                if (viewHolder is ApplicationInfoViewHolder)
                    viewHolder.updateView(itemInfo.applicationDetail)
            }
            ItemViewType.APPLICATION_INFO -> {
                if (viewHolder is TopicInfoViewHolder)
                    viewHolder.bind(itemInfo.isFold, itemInfo.mbTopicInfo)
            }
            ItemViewType.MEMBER_APPLIED_INFO -> {
                if (viewHolder is SignedUpUsersViewHolder)
                    // Both assertions rely on addMemberItems, which adds this row only with a
                    // count and a non-null tag list.
                    viewHolder.bind(
                        itemInfo.realApplyCount!!,
                        itemInfo.appliedTags!!,
                        itemInfo.applyRelations

                    )
            }
            ItemViewType.MEMBER_APPLIED -> {
                if (viewHolder is MatchMemberViewHolder)
                    viewHolder.bind(
                        itemInfo.topicApplyMember!!,
                        itemInfo.isFirstAppliedMember,
                        itemInfo.isLastAppliedMember
                    )
            }
            ItemViewType.WEB_VIEW -> {
                if (viewHolder is WebViewViewHolder) {
                    viewHolder.update(
                        dataHelper!!.topicId!!,
                        isVisible = itemInfo.webViewVisible!!
                    )
                }
            }
            ItemViewType.INVITER_STATE -> {
                if (viewHolder is InviterStateViewHolder)
                    viewHolder.bind(
                        itemInfo.inviterState
                    )
            }
            ItemViewType.PARLOR -> {
                if (viewHolder is MaskedBallParlorViewHolder)
                    viewHolder.updateView(
                        itemInfo.mbParlorLite
                    )
            }
            // These rows carry no data to bind.
            ItemViewType.MORE_MEMBERS_HINT -> {}
            ItemViewType.JOURNAL_LIST_ENTRY -> {}
        }
    }
}
