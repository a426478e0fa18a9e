package com.dorveria.handshake.modules.profile.router

import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.core.profile.collector.ProfileCollector
import com.dorveria.handshake.core.topic.model.ProfileSource
import com.dorveria.handshake.model4.UserDetail

/** Opens the profile pages for a user whose profile is incomplete. */
object ProfileRouter {

    /** source says where the pages were opened from; its page id goes along as sa. */
    fun openProfile(userInfo: UserDetail?, source: ProfileSource?) {
        ProfileCollector.collect(userInfo, source?.let {
            ProfileExtraData(topicId = it.topicId, topicName = it.topicName, startTime = it.startTime,
                chatDuration = it.duration, source = it.source, sa = it.pageId)
        })
    }
}
