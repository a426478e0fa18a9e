/*
 * Event carrying a topic id, which dispatch posts as TopicParams.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

class MaskedBallTopicEvent(val topicId: String) : MaskedBallEvent()
