/*
 * Selectable topic slot holding a Topic, a mutable selection flag and its position.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.model4.Topic

class TopicTimeSlot(val topicTimeId: Topic,
                    var isSelected: Boolean,
                    val index: Int)
