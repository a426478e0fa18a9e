package com.dorveria.handshake.feature.maskedball.view.adapter

/**
 * Row kinds of a topic's schedule page: the time list first, then the topic rows. The ordinals are
 * the view types (see TimeListSwitchMap).
 */
class TopicScheduleAdapter {

    enum class ItemViewType {
        TIME_LIST,
        TOPIC_INFO,
        DIVIDER_10,
        MEMBER_APPLIED_INFO,
        MEMBER_APPLIED,
        MORE_MEMBERS_HINT,
        WEB_VIEW,
        INVITER_STATE,
        PARLOR
    }
}
