/*
 * Three entry points reach one gate, openGrouping. update counts sign-ups from the application and
 * takes the given member's avatar, while onGroupUpdated and onCountdown count the party's members
 * and take the signed-in user's avatar. The gate needs a live fragment, an application id and a
 * time inside the window. A boolean flag then keeps later ticks from opening the page again.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.feature.maskedball.view.fragment.GroupingFragment
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.PartyMembers
import java.lang.ref.WeakReference

/**
 * Sends the applicant to the grouping page once the countdown enters the last twenty seconds
 * before the start, the same window in which MaskedBallHelper opens grouping. It opens at most
 * once per helper.
 */
class MatchHelper : LifecycleObserver {

    private var fragmentRef: WeakReference<FDFragment>? = null

    /**
     * Set before the page starts and never reset, so a new helper is needed to open grouping a
     * second time.
     */
    private var groupingOpened = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        (owner as? FDFragment)?.let { fragmentRef = WeakReference(it) }
    }

    fun update(application: ChatRoomDetail?, member: MemberLite?, remainingMillis: Long) =
        openGrouping(application, application?.signUserNum ?: 0, member?.avatar, remainingMillis)

    fun onGroupUpdated(application: ChatRoomDetail?, members: PartyMembers?, remainingMillis: Long) =
        openGrouping(application, getMembers(members), getCurrentMember(members)?.avatar, remainingMillis)

    fun onCountdown(application: ChatRoomDetail?, members: PartyMembers?, remainingMillis: Long) =
        onGroupUpdated(application, members, remainingMillis)

    private fun openGrouping(application: ChatRoomDetail?, count: Int, avatar: String?, remainingMillis: Long) {
        val applicationId = application?.id
        if (groupingOpened || fragmentRef?.get() == null || applicationId.isNullOrEmpty()) return
        // The window is 1 through 19,999 ms. At 20,000 left it is too early, 0 or a negative value
        // means the start has passed, and 5,000 opens the page.
        if (remainingMillis !in 1 until GROUPING_WINDOW_MILLIS) return
        groupingOpened = true
        // application is non-null here, since a null application gives a null id and returns
        // above; a missing topic yields a SaTopic of nulls.
        val topic = application.topic
        GroupingFragment.newInstance(
            applicationId,
            count,
            avatar,
            SaTopic(topic?.id, topic?.name, topic?.duration, topic?.dateStarted, topic?.topicType)
        ).start()
    }

    companion object {
        private const val GROUPING_WINDOW_MILLIS = 20 * 1000L

        /** The signed-in user's own entry among the party members. */
        fun getCurrentMember(members: PartyMembers?): MemberLite? =
            members?.members?.firstOrNull { it.userId != null && it.userId == UserSession.account?.uid }

        /** How many members the party has. */
        fun getMembers(members: PartyMembers?): Int = members?.members?.size ?: 0
    }
}
