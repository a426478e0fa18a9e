/*
 * Bus event asking the page whose id equals eventFilter to add or cancel a topic reminder.
 */
package com.dorveria.handshake.feature.visitor.event

data class SubscribeVisitorTopicEvent(val eventFilter: Int, val topicId: String, val isSubscribeAction: Boolean)
