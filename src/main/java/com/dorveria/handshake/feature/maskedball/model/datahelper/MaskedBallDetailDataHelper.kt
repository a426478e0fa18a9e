/*
 * Collects the data for a topic detail page, either from an application (ChatRoomDetail) or from a
 * bare topicDetail, and turns it into view-holder models. When hasApplication finds a non-empty
 * application id, the application's embedded topic is used; otherwise topicDetail is used.
 * onCreate stores a weak reference to the owning FDFragment, which buildTipList needs to load
 * string resources, and onDestroy clears the data. The class also answers ApplyTopicCallback
 * queries. Subclasses change the second topic name, the group flag and the clearing behaviour.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.EventDetail as ChatTopic
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallParlorViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallTopicNameViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import java.lang.ref.WeakReference

open class MaskedBallDetailDataHelper : LifecycleObserver,
        ApplyTopicHelper.ApplyTopicCallback {

    @SerializedName("application_detail")
    var application: ChatRoomDetail? = null

    @SerializedName("topic_detail")
    var topicDetail: TopicDetail2? = null

    @SerializedName("topic_apply_member_list")
    var topicApplyMembers: MutableList<UserInfo>? = null

    @SerializedName("is_collected")
    var isCollected: Boolean? = null

    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null


    /**
     * Runs on ON_DESTROY. The member list is cleared in place before the field is dropped, so any
     * other holder of the same list also sees it empty. isCollected is left as it is.
     */
    protected open fun clearData() {
        application = null
        topicDetail = null
        topicApplyMembers?.clear()
        topicApplyMembers = null
    }

    fun getApplicationCode(): String? = application?.id

    fun getApplicationStatus(): String? = application?.status

    protected fun getFragment(): FDFragment? = fragmentRef?.get()

    /**
     * An empty id counts as no application. This choice decides between application and
     * topicDetail in every builder below.
     */
    fun hasApplication(): Boolean = !getApplicationCode().isNullOrEmpty()

    /**
     * True only for the exact status "quit"; a null status gives false.
     */
    fun isQuit(): Boolean {
        val applicationStatus = getApplicationStatus()
        val quitTypes = arrayOf("quit")
        return quitTypes.contains(applicationStatus)
    }

    fun isParlor(): Boolean {
        val topicType = topicDetail?.templateType
        val parlorType = "parlor"
        return topicType == parlorType
    }

    protected open fun getSecondTopicName(): String? {
        return if (hasApplication()) {
            application?.topic?.tips
        } else {
            topicDetail?.tips
        }
    }

    /**
     * Returns null before onCreate or once the fragment is gone. Otherwise the survey tip comes
     * first, and a formatted second-topic tip is added when a name exists, giving one or two
     * entries.
     */
    private fun buildTipList(): ArrayList<String>? {
        val fragment = getFragment() ?: return null
        val list: ArrayList<String> = ArrayList()
        list.add(fragment.getString(R.string.content_survey_tip))
        val secondTopicName = getSecondTopicName()
        if (secondTopicName != null) {
            val format = fragment.getString(R.string.second_topic_tip)
            val scheduleTip = String.format(format, secondTopicName)
            list.add(scheduleTip)
        }
        return list
    }

    /**
     * Both branches build the same shape. Even when an application exists, the tips, the enroll
     * condition and the parlor prompt still come from topicDetail and the fragment. Returns null
     * when the chosen source is missing.
     */
    fun buildTopicInfo(): ProfileListViewHolder.ProfileInfo? {
        return if (hasApplication()) {
            val topic = application?.topic ?: return null
            ProfileListViewHolder.ProfileInfo(
                    topic.intro,
                    topic.questions,
                    buildTipList(),
                    buildEnrollConditionText(),
                    getTopicName2()
            )
        } else {
            val topic = topicDetail ?: return null
            ProfileListViewHolder.ProfileInfo(
                    topic.intro,
                    topic.questions,
                    buildTipList(),
                    buildEnrollConditionText(),
                    getTopicName2()
            )
        }
    }

    fun buildTopicNameInfo(): MaskedBallTopicNameViewHolder.TopicInfo? {
        return if (hasApplication()) {
            val topic: ChatTopic = application?.topic ?: return null
            MaskedBallTopicNameViewHolder.TopicInfo(
                    topic.name,
                    topic.crowdType,
                    topic.dateStarted,
                    topic.duration
            )
        } else {
            val topic = topicDetail ?: return null
            MaskedBallTopicNameViewHolder.TopicInfo(
                    topic.name,
                    topic.crowdType,
                    topic.dateStarted,
                    topic.duration
            )
        }
    }

    /**
     * Always reads topicDetail, even when an application exists.
     */
    fun buildParlorInfo(): MaskedBallParlorViewHolder.ParlorItem? {
        val topic = topicDetail ?: return null
        return MaskedBallParlorViewHolder.ParlorItem(
                topic.adminAccount, topic.parlorStatics, topic.adminIntro
        )
    }

    /**
     * Prefixes the threshold prompt with a fixed label; returns null when there is no prompt.
     */
    private fun buildEnrollConditionText(): String? {
        val prompt = topicDetail?.thresholdPrompt
        if (prompt != null) {
            return "报名条件：$prompt"
        }
        return null
    }

    override fun getTopicId(): String? = topicDetail?.id
    /**
     * Uses the application's topic name when an application exists, otherwise the name from
     * topicDetail.
     */
    override fun getTopicName(): String? {
        return if (hasApplication()) {
            application?.topic?.name
        } else {
            if (!hasApplication()) topicDetail?.name else null
        }
    }

    override fun getTopicTitle(): String? = null
    override fun getSourceId(): String? = null
    private fun getTopicName2(): String? = topicDetail?.parlorPrompt
    override fun getMaskedBallId(): String? = topicDetail?.dateStarted
    override fun isCancelling(): Boolean = topicDetail?.isBooked ?: false

    /**
     * Only takes effect once the helper is registered as an observer on a lifecycle. If the owner
     * is not an FDFragment, fragmentRef stays null, so the string-based builders return null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        if (lifecycleOwner !is FDFragment) return
        fragmentRef = WeakReference(lifecycleOwner)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        clearData()
    }

    open fun isGroup(): Boolean = false

    /**
     * True when the source chosen by hasApplication is present. For example, an application with
     * id "a1" gives true, while no application and a null topicDetail gives false.
     */
    fun isDataLoaded(): Boolean =
            (hasApplication() && application != null) || (!hasApplication() && topicDetail != null)
}
