package com.dorveria.handshake.module.groupchat.controller.helper

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.feature.biggroupchat.view.dialogfragment.NewUserAppliedGuideDialog
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment

/**
 * Guides a room member who waits for the room's talk to start: at least five minutes before the
 * start, the waiting guide (the one the application page shows) offers to go and listen to other
 * rooms meanwhile. It is offered once per page until the user answers it.
 */
object GroupChatGuideHelper {

    private val offeredPageIds = HashSet<Int>()

    fun check(fragment: GroupChatDetailFragment) {
        if (fragment.isCrowdMember() || !fragment.isResumed || !fragment.isVisible) return
        if (PrefsStore.getBoolean("has_shown_new_user_waiting_sign_in_guide_dialog")) return
        if (offeredPageIds.contains(fragment.getFragmentId())) return
        val topic = fragment.roomState?.roomDetail?.topic ?: return
        val startMillis = DateUtils.parseToMillis(topic.dateStarted) ?: return
        val remainingMillis = startMillis - System.currentTimeMillis()
        if (remainingMillis / 1000 >= 300) {
            offeredPageIds.add(fragment.getFragmentId())
            NewUserAppliedGuideDialog.newInstance(remainingMillis, topic.id, topic.name).postEmptyEvent()
        }
    }
}
