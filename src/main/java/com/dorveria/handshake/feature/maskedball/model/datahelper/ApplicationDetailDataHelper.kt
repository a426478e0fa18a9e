/*
 * Holds the detail data for one masked ball application, fills it from a repository result in
 * bindMaskedBallInfo, and turns it into view-holder items and display text. It observes a
 * fragment's lifecycle. onCreate keeps a weak reference to the owner when that owner is an
 * FDFragment, and every string lookup goes through that reference, so text getters return null
 * before onCreate or once the fragment is gone. onDestroy drops the bound identifiers and details.
 * Fields carry Gson names for serialization.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import android.text.Spanned
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallParlorViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.model5.InvitationStatus
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserInfo
import java.lang.ref.WeakReference

class ApplicationDetailDataHelper : LifecycleObserver {

    @SerializedName("topic_id")
    var topicId: String? = null

    @SerializedName("application_id")
    var applicationId: String? = null

    /**
     * Like the other privately set fields, only bindMaskedBallInfo and clear write this.
     */
    @SerializedName("application_detail")
    var applicationDetail: ChatRoomDetail? = null
        private set

    @SerializedName("topic_detail")
    var topicDetail: TopicDetail2? = null
        private set

    @SerializedName("member_lite")
    var memberLite: MemberLite? = null
        private set
    @SerializedName("topic_apply_member_list")
    var topicApplyMemberList: MutableList<UserInfo>? = null
        private set
    @SerializedName("has_marked_journal")
    var hasMarkedJournal: Boolean? = null
    @SerializedName("invitation_info")
    private var invitationInfo: InvitationStatus? = null

    @SerializedName("is_fold")
    var isFold: Boolean = true

    /**
     * Gson skips transient fields by default, so the fragment reference is never serialized with
     * the data.
     */
    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null

    private fun clear() {
        topicId = null
        applicationId = null
        applicationDetail = null
        topicDetail = null
        memberLite = null
        // The list is emptied in place before the reference is dropped, so any caller still
        // holding the instance from the getter sees it empty.
        topicApplyMemberList?.clear()
        topicApplyMemberList = null
    }

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    private fun getString(id: Int): String? {
        return getFragment()?.getString(id)
    }

    private fun parlorPrompt(): String? {
        return topicDetail?.parlorPrompt
    }

    /**
     * Returns null without a fragment; otherwise the general tip comes first, and a second line
     * formatted with the topic's tips follows only when tips exist, giving one or two entries.
     */
    private fun buildTips(): ArrayList<String>? {
        val fragment = getFragment() ?: return null
        return ArrayList<String>().apply {
            add(fragment.getString(R.string.topic_tip))
            applicationDetail?.topic?.tips?.also {
                add(String.format(fragment.getString(R.string.second_topic_tip), it))
            }
        }
    }

    private fun applyCondition(): String? {
        // run only executes for a non-null prompt, so a missing threshold yields null rather than
        // a bare label.
        return topicDetail?.thresholdPrompt?.run { "报名条件：$this" }
    }

    /**
     * Picks a template in order: the inviter quit, then both inviter names present, then the
     * default; a missing count prints as "0". For example, with an empty inviterUserName, an
     * original name "A", a null count and no quit, the name is "A", hasBothInviterNames is false,
     * and the default template formats ("A", "0"). The result is parsed as legacy-mode HTML, and
     * it is null when there is no name or the fragment is gone.
     */
    fun getInvitationText(): Spanned? {
        val info = invitationInfo
        val name = info.let { it?.getShowUserName() }
        if (name.isNullOrEmpty()) {
            return null
        }
        return info?.run {
            when {
                isInviterQuit -> getString(R.string.exclusive_masked_ball_invite_quit)?.run {
                    format(name)
                }
                hasBothInviterNames() -> getString(R.string.exclusive_masked_ball_register_no_name)?.run {
                    format(originalInviterUserName, inviterUserName, (appliedUserCount ?: 0).toString())
                }
                else -> getString(R.string.exclusive_masked_ball_invite_inviter_name)?.run { 
                    format(name, (appliedUserCount ?: 0).toString())
                }
            }?.run {
                HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    /**
     * True only when both the original and the current inviter names are non-empty.
     */
    private fun InvitationStatus.hasBothInviterNames() =
        !originalInviterUserName.isNullOrEmpty() && !inviterUserName.isNullOrEmpty()

    // Prefers the inviter's name and falls back to the original inviter's name
    private fun InvitationStatus.getShowUserName() =
        if (inviterUserName.isNullOrEmpty()) originalInviterUserName else inviterUserName

    fun getParlorItem(): MaskedBallParlorViewHolder.ParlorItem? {
        return topicDetail?.run {
            MaskedBallParlorViewHolder.ParlorItem(adminAccount, parlorStatics, adminIntro)
        }
    }

    fun getProfileInfo(): ProfileListViewHolder.ProfileInfo? {
        return applicationDetail?.topic?.run {
            ProfileListViewHolder.ProfileInfo(intro, questions, buildTips(), applyCondition(), parlorPrompt())
        }
    }

    /**
     * A null topicDetail or templateType compares unequal, giving false.
     */
    fun isParlor(): Boolean = topicDetail?.templateType == "parlor"

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? FDFragment)?.run { fragmentRef = WeakReference(this) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        clear()
    }

    /**
     * Each field takes the value of an optional result, so an absent result sets it to null. The
     * applied members are copied into a new mutable list. hasMarkedJournal becomes true only for a
     * non-empty journal value, and false when that value is null or empty.
     */
    fun bindMaskedBallInfo(maskedBallInfo: MaskedBallRepository.MaskedBallInfo) {
        topicDetail = maskedBallInfo.topicDetail?.value
        applicationDetail = maskedBallInfo.applicationDetail?.value
        memberLite = maskedBallInfo.selfMember?.value
        topicApplyMemberList = maskedBallInfo.appliedMembers?.value?.toMutableList()
        maskedBallInfo.inviter?.takeIf { it.isSuccess }?.also { info ->
            invitationInfo = info.value
        }
        hasMarkedJournal = maskedBallInfo.journal?.value.isNullOrEmpty().not()
    }
}
